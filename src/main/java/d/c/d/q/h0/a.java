package d.c.d.q.h0;

import android.net.Uri;

public class a extends c_2 {
    public a(Uri url, d.c.d.c_2 app) {
        super(url, app);
    }

    @Override
    public String c() {
        return "GET";
    }
}
