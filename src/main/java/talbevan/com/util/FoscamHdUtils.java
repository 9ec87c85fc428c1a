/*
 * Sends CGI commands to a network camera over HTTP or HTTPS, with credentials from CameraInfo
 * escaped by Uri.encode for the query string. set_sub_streamtype reads the sub-stream type from
 * the XML reply and, when it is 0, calls set_substream_mjpeg to send setSubStreamFormat with
 * format=1, returning that command's result instead. The string-returning methods yield null on
 * failure rather than throwing.
 */
package talbevan.com.util;

import android.net.Uri;

import talbevan.com.camera_control.CameraInfo;

public class FoscamHdUtils {

    public static String set_sub_streamtype(CameraInfo cameraInfo) {

        String url_sub_stream = String.format("%1s:%2s/cgi-bin/CGIProxy.fcgi?cmd=getSubVideoStreamType&usr=%3s&pwd=%4s", cameraInfo.URL, cameraInfo.PORT, Uri.encode(cameraInfo.USER), Uri.encode(cameraInfo.PASS));
        String result = null;
        try {

            String string_result = NetworkUtils.get_string_from_conection(url_sub_stream,null,null);
            Utils.Log("set_sub_streamtype 1", string_result);
            // The text between <streamType> and </streamType> becomes the result, so
            // <streamType>0</streamType> gives "0"; a null reply throws here and the outer catch
            // returns null.
            int start = string_result.indexOf("<streamType>") + "<streamType>".length();

            if (start >= 0) {
                if (string_result != null) {
                    int end = string_result.indexOf("</streamType>", start);
                    if (end > 0) {
                        try {
                            result = string_result.substring(start, end);
                        } catch (Exception e) {
                        }
                    }

                }
            }
        } catch (Exception e) {
            return null;
        }

        if(result == null)
            return null;

        // For type "0" the return value becomes the <result> text of the set command, not the
        // stream type.
        if (result.equals("0")) {
            result = set_substream_mjpeg(cameraInfo);
        }

        return result;
    }

    public static String set_substream_mjpeg(CameraInfo cameraInfo) {
        String url_quality_mjpeg_substream = String.format("%1s:%2s/cgi-bin/CGIProxy.fcgi?cmd=setSubStreamFormat&format=1&usr=%3s&pwd=%4s", cameraInfo.URL, cameraInfo.PORT, Uri.encode(cameraInfo.USER), Uri.encode(cameraInfo.PASS));

        String result = null;
        try {

            String string_result = NetworkUtils.get_string_from_conection(url_quality_mjpeg_substream,null,null);
            Utils.Log("set_sub_streamtype 2", string_result);
            // Extracts the text between <result> and </result>; any exception along the way
            // returns null.
            int start = string_result.indexOf("<result>") + "<result>".length();

            if (start < 0) {

                return result;
            }
            if (string_result != null) {
                int end = string_result.indexOf("</result>", start);
                if (end > 0) {
                    try {
                        result = string_result.substring(start, end);
                    } catch (Exception e) {
                        return result;
                    }
                } else
                    return result;

            } else
                return result;

        } catch (Exception e) {
            return result;
        }

        return result;
    }

    public static void set_snap_quality_low(CameraInfo cameraInfo) {
        String url_snap_quality_low = String.format("%1s:%2s/cgi-bin/CGIProxy.fcgi?cmd=setSnapConfig&snapPicQuality=2&usr=%3s&pwd=%4s", cameraInfo.URL, cameraInfo.PORT, Uri.encode(cameraInfo.USER), Uri.encode(cameraInfo.PASS));
        try {
            // URLs containing https go through the HTTPS sender, others through plain HTTP, both
            // with a 2000 timeout; any exception is ignored and nothing reports whether the camera
            // accepted the change.
            if(url_snap_quality_low.contains("https"))
                NetworkUtils.send_getCommandHttpsURL(url_snap_quality_low,null,null,2000,false);
            else
                NetworkUtils.send_getCommandHttpURL(url_snap_quality_low,null,null,2000,false);



        } catch (Exception e) {

        }
    }
}
