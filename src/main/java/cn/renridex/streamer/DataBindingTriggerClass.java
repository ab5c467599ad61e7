package cn.renridex.streamer;

import androidx.databinding.BindingBuildInfo;

/**
 * Input to the AndroidX Data Binding Library annotation processor.
 */
@BindingBuildInfo
public class DataBindingTriggerClass {
}
