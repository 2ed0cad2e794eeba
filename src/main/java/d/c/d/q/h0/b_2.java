package d.c.d.q.h0;

import android.net.Uri;

import java.util.Collections;
import java.util.Map;

/**
 * A GET request for the file's media that starts at the given byte offset when it is non-zero.
 */
public class b_2 extends c_2 {
    public b_2(Uri url, d.c.d.c_2 app, long rangeStart) {
        super(url, app);

        if (rangeStart != 0) {
            j.put("Range", "bytes=" + rangeStart + "-");
        }
    }

    @Override
    public Map<String, String> d() {
        return Collections.singletonMap("alt", "media");
    }

    @Override
    public String c() {
        return "GET";
    }
}
