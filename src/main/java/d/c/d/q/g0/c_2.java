package d.c.d.q.g0;

import android.os.Handler;
import android.os.Looper;

import d.c.b.b.c.m.o;
import d.c.d.q.c0;

import java.util.concurrent.Executor;

public class c_2 {
    public final Executor b;
    public final Handler a;

    public c_2(Executor executor) {
        this.b = executor;
        if (this.b == null) {
            this.a = new Handler(Looper.getMainLooper());
        } else {
            this.a = null;
        }

    }

    public void a(Runnable command) {
        o.p(command);
        if (a == null) {
            if (b != null) {
                b.execute(command);
            } else {
                c0.i.execute(command);
            }
        } else {
            a.post(command);
        }
    }
}
