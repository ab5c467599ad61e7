/*
 * Splits a streaming URL at its first "?streamid=" marker into a base url and a stream id;
 * streamid stays null when the marker is absent.
 */
package cn.renridex.streamer.utils;

public class  UrlUtil {
    public String url; 
    public String streamid;
    public UrlUtil(String rtmpUrl) {
        if(rtmpUrl.contains("?streamid=")){
            // The marker is a regex, so the question mark is escaped; for example "a?streamid=b"
            // gives url "a" and streamid "b".
            String[] urlPart= rtmpUrl.split("\\?streamid=", -1);
            this.url=urlPart[0]; 
            streamid=urlPart[1];
        }else{
            this.url=rtmpUrl;
        }
    }

}
