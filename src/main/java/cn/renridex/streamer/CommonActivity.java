package cn.renridex.streamer;

/** Type of the screens' commonActivity field; the screens keep no state in it. */
public class CommonActivity {
}
