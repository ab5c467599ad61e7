package cn.renridex.streamer.preference;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArraySet;

import cn.renridex.streamer.Connection;
import cn.renridex.streamer.Connection_;
import cn.renridex.streamer.IncomingConnection;
import cn.renridex.streamer.IncomingConnection_;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.R;
import cn.renridex.streamer.SettingsUtils;
import cn.renridex.streamer.databinding.ActivityExportGroveBinding;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ExportGroveActivity extends AppCompatActivity {
    private static final String TAG = "ExportGroveActivity";
    private ActivityExportGroveBinding binding;
    private static final int COLOR_BLACK = 0xff000000;
    private static final int COLOR_WHITE = 0xffffffff;
    /**
     * Edge length in pixels passed to the QR writer; it starts at 800 and is replaced by sizeQr
     * once the image view is laid out.
     */
    private int CODE_SIZE = 800;

    private static final int VIDEO_ITEM_POS = 0;
    private static final int AUDIO_ITEM_POS = 1;
    private static final int RECORD_ITEM_POS = 2;
    private static final int CONNECTION_START_POS = 3;
    /**
     * First list position of the incoming connections; onCreate sets it to 3 plus the number of
     * outgoing connections, so with 2 connections the incoming ones start at position 5.
     */
    private int talkbackStartPos = 3;

    /**
     * Checked list positions: 0 to 2 are the fixed settings items, and positions from 3 index into
     * connectionList and then talkbackList.
     */
    private Set<Integer> selectedItems;
    /**
     * Counts checked positions of 3 or more across both lists and is compared with totalNum() to
     * pick the mark button label.
     */
    private int selectedConnNum; // Number of selected connections
    private List<Connection> connectionList;
    private List<IncomingConnection> talkbackList;

    /**
     * Each checked position appends its query data to the same builder, so the link carries one
     * section per selected item, in the iteration order of the set.
     */
    private String generateLink() {
        Uri.Builder b = new Uri.Builder();
        b.scheme("larix");
        b.authority("set");
        b.appendPath("v1");

        for (int i : selectedItems) {
            if (i == VIDEO_ITEM_POS) {
                SettingsUtils.groveVideoConfig(this, b);
            } else if (i == AUDIO_ITEM_POS) {
                SettingsUtils.groveAudioConfig(this, b);
            } else if (i == RECORD_ITEM_POS) {
                SettingsUtils.groveRecordConfig(this, b);
            } else if (i >= talkbackStartPos) {
                IncomingConnection c = talkbackList.get(i - talkbackStartPos);
                if (c != null) {
                    SettingsUtils.connToGrove(c, b);
                }
            } else {
                Connection c = connectionList.get(i - CONNECTION_START_POS);
                if (c != null) {
                    SettingsUtils.connToGrove(c, b);
                }
            }
        }

        return b.build().toString();
    }

    /**
     * Static adapters that forward a view click to the activity's instance method.
     */
    public static void onShareClick(ExportGroveActivity activity, View view) {
        activity.shareLink();
    }
    public static void onCopyClick(ExportGroveActivity activity, View view) {
        activity.copyLink();
    }
    public static void onMarkClick(ExportGroveActivity activity, View view) {
        activity.mark();
    }

    /**
     * Toggles all connection entries at once while leaving the three fixed items as they were. It
     * records which of positions 0 to 2 are checked, clears the set, restores them, and then
     * checks or unchecks every connection position. With 1 of 4 selected, all four become checked
     * and the counter becomes 4. With 4 of 4 selected, all are unchecked and the counter becomes
     * 0.
     */
    private void mark() {
        boolean[] temp = new boolean[3];
        for (int i=0; i<3; ++i) {
            temp[i] = selectedItems.contains(i);
        }
        selectedItems.clear();
        for (int i=0; i<3; ++i) {
            if (temp[i]) {
                selectedItems.add(i);
            }
        }

        boolean allChecked = selectedConnNum != totalNum();
        selectedConnNum = allChecked? totalNum(): 0;
        // Positions are offset by 3 past the fixed items, and the list's own check marks are set
        // here so they match the set and counter.
        for (int i=0; i<totalNum(); ++i) {
            binding.itemsTable.setItemChecked(i+ CONNECTION_START_POS, allChecked);
            if (allChecked) {
                selectedItems.add(i + CONNECTION_START_POS);
            }
        }
        updateMarkBtn();
        updateLink();
    }

    private int totalNum() {
        return connectionList.size() + talkbackList.size();
    }

    private void updateMarkBtn() {
        int label;
        // With no connections both counts are 0, so the unmark label is chosen, though onCreate
        // hides the button in that case.
        if (selectedConnNum == totalNum()) {
            label = R.string.unmark_all;
        } else {
            label = R.string.mark_all;
        }
        binding.btnMark.setText(label);
    }

    /**
     * Copies whatever the link text view shows, which is the result of the last updateLink call,
     * rather than building the link again.
     */
    public void copyLink() {
        String linkText = binding.linkText.getText().toString();

        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(getText(R.string.grove_link_label), linkText);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(this, R.string.link_copied, Toast.LENGTH_LONG).show();
    }

    /**
     * Writes one pixel per matrix cell into an ARGB_8888 bitmap, black where the bit is set and
     * white otherwise. Returns null when encode throws IllegalArgumentException and lets a
     * WriterException reach the caller.
     */
    public Bitmap encodeAsBitmap(String contents) throws WriterException {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE,
                    CODE_SIZE, CODE_SIZE, null);
        } catch (IllegalArgumentException e) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Row-major buffer with index y*width+x, the layout setPixels reads with the stride equal
        // to width.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? COLOR_BLACK : COLOR_WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_grove);
        binding = ActivityExportGroveBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.btnMark.setOnClickListener((v) -> { onMarkClick(this, v); });
        binding.btnShare.setOnClickListener((v) -> { onShareClick(this, v); });

        // ArraySet holds each position once, so repeated adds from the click listener leave a
        // single entry.
        selectedItems = new ArraySet<>();
        // The name order fetched here fixes which list position maps to which record for as long
        // as the activity lives.
        connectionList = ObjectBox.get().boxFor(Connection.class).query()
                .order(Connection_.name).build().find();
        talkbackList = ObjectBox.get().boxFor(IncomingConnection.class).query()
                .order(IncomingConnection_.name).build().find();
        talkbackStartPos = CONNECTION_START_POS + connectionList.size();

        // Entries are the resource strings first, then outgoing connection names, then incoming
        // names, matching the position mapping in generateLink.
        String[] prefix = getResources().getStringArray(R.array.grove_export_parameters);
        List<String> allNames = new ArrayList<>();
        Collections.addAll(allNames, prefix);
        for (Connection c : connectionList) {
            allNames.add(c.name);
        }
        for (IncomingConnection it : talkbackList) {
            allNames.add(it.name);
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_checked, allNames);
        binding.itemsTable.setAdapter(adapter);

        // A single index runs from position 3 through the outgoing block and straight into the
        // incoming block while active records are preselected and counted.
        int index = CONNECTION_START_POS;
        selectedConnNum = 0;
        for (Connection c : connectionList) {
            if (c.active) {
                selectedItems.add(index);
                binding.itemsTable.setItemChecked(index, true);
                selectedConnNum++;
            }
            index++;
        }
        for (IncomingConnection it : talkbackList) {
            if (it.active) {
                selectedItems.add(index);
                binding.itemsTable.setItemChecked(index, true);
                selectedConnNum++;
            }
            index++;
        }

        if (totalNum() > 0) {
            binding.btnMark.setVisibility(View.VISIBLE);
        } else {
            binding.btnMark.setVisibility(View.GONE);
        }
        updateMarkBtn();
        // The list has already toggled the clicked view, so its state is read as the new
        // selection. Only positions of 3 and up change the counter, so the fixed items never
        // affect the mark label.
        binding.itemsTable.setOnItemClickListener((parent, view, position, id) -> {
            if (((CheckedTextView)view).isChecked()) {
                selectedItems.add(position);
                if (position >= CONNECTION_START_POS) {
                    ++selectedConnNum;
                }
            } else {
                selectedItems.remove(position);
                if (position >= CONNECTION_START_POS) {
                    --selectedConnNum;
                }
            }
            updateMarkBtn();
            updateLink();
        });

        // onCreate never calls updateLink itself, so the first link and QR appear through this
        // listener when the view's bounds change, or through a list click.
        binding.qrImage.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight,
                                          oldBottom) -> {
            sizeQr(right - left, bottom - top);
        });

        binding.linkText.setOnClickListener(v -> {
           copyLink();
        });
    }

    /**
     * Sends the displayed link as plain text through the system chooser, with the link label as
     * both the subject and the chooser title.
     */
    public void shareLink() {
        String linkText = binding.linkText.getText().toString();
        CharSequence subject = getText(R.string.grove_link_label);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, linkText);

        Intent shareIntent = Intent.createChooser(sendIntent, subject);
        startActivity(shareIntent);
    }

    /**
     * Takes the smaller side, halves it above 800, then clears the low two bits to round down to a
     * multiple of 4. A 1080x900 view gives 900, then 450, then 448; a 600x700 view stays at 600.
     */
    public void sizeQr(int width, int height) {
        CODE_SIZE = Math.min(width, height);
        if (CODE_SIZE > 800) {
            CODE_SIZE /= 2;
        }
        CODE_SIZE &= ~0x3;
        updateLink();
    }

    /**
     * Any exception from encoding is shown as a toast, and the image is then cleared with a null
     * bitmap. A null result also clears it without a message. The link text is updated in every
     * case.
     */
    public void updateLink() {
        String link = generateLink();
        Bitmap bitmap = null;
        try {
            bitmap = encodeAsBitmap(link);
        } catch (Exception e) {
            String message = getString(R.string.qr_code_failed, e.getLocalizedMessage());
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        binding.qrImage.setImageBitmap(bitmap);
        binding.linkText.setText(link);
    }
}
