/*
 * Keeps one AudioStreamPlayer, bound to the talkback text and image views, alive only while the
 * fragment is resumed. onResume creates it, and onPause releases and clears it. A change to the
 * incoming-connection box also creates it if it is missing, but only while the fragment is
 * resumed, so a late notification never creates a player while the fragment is paused.
 */
package cn.renridex.streamer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.streamer.AudioStreamPlayer;
import cn.renridex.streamer.R;
import cn.renridex.streamer.viewmodels.CommonViewModel;
import cn.renridex.streamer.viewmodels.ConnectionViewModel;

import io.objectbox.Box;

/**
 * Talkback fragment.
 */
public class TalkbackFragment extends Fragment {

    private CommonViewModel commonViewModel;
    private ConnectionViewModel connectionViewModel;

    private AppCompatTextView mTalkbackText; //对讲文字
    private AppCompatImageView mTalkbackImage; //对讲图片
    private AudioStreamPlayer mTalkbackPlayer;

    public TalkbackFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_talkback, container, false);
        mTalkbackText = view.findViewById(R.id.talkback_text);
        mTalkbackImage = view.findViewById(R.id.talkback_image);
        return view;
    }

    /**
     * 在暂停中 释放资源
     */
    @Override
    public void onPause() {
        super.onPause();

        // Nulling the field lets onResume or the observer build a fresh player. Release happens
        // here rather than in onStop, so the player is freed as soon as the fragment pauses.
        if (mTalkbackPlayer != null) {
            mTalkbackPlayer.release();
            mTalkbackPlayer = null;
        }
    }

    /**
     * 处理新的回传连接
     *
     * @param incomingConnections 新的回传
     */
    private void handleIncomingConnections(Box incomingConnections) {
        // The observed box itself is ignored; the change only acts as a trigger.
        if (mTalkbackPlayer == null && isResumed()) {
            mTalkbackPlayer = AudioStreamPlayer.newInstance(mTalkbackText, mTalkbackImage);
        }
    }

    /**
     * 订阅连接ViewModel
     */
    private void subscribeConnectionViewModel() {
        connectionViewModel.incomingConnections.observe(getViewLifecycleOwner(), this::handleIncomingConnections);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Activity-scoped, so it observes the same incoming connections that other fragments of
        // the activity see.
        connectionViewModel = new ViewModelProvider(requireActivity()).get(ConnectionViewModel.class);
        subscribeConnectionViewModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps a player already created by the observer from being replaced.
        if (mTalkbackPlayer == null) {
            mTalkbackPlayer = AudioStreamPlayer.newInstance(mTalkbackText, mTalkbackImage);
        }
    }
}
