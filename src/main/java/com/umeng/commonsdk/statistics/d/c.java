/*
 * Singleton that decides, from the time elapsed since k.f() and a threshold taken from
 * configuration, whether to raise a flag, holding its results under the lock q. a(config) sets the
 * threshold l and the value m. When a() returns true it stores n and o and sets p. b(), d() and
 * e() read those, and c() clears p so a() can fire again.
 */
package com.umeng.commonsdk.statistics.d;

import android.content.Context;

import com.umeng.commonsdk.statistics.a.h;
import com.umeng.commonsdk.statistics.c.g;
import com.umeng.commonsdk.statistics.c_2;

public class c implements g
{
    private static c s;
    private final int a_4;
    private final int b_3;
    private final int c;
    private final int d;
    private final long e;
    private final long f;
    private final long g;
    private final int h_3;
    private final int i;
    private long l;
    private int m;
    private long n;
    private long o;
    private boolean p;
    private Object q;
    private Context r;
    private h j;
    private com.umeng.commonsdk.statistics.c.b k;

    private c(Context context, com.umeng.commonsdk.statistics.c.b tracker)
    {
        this.a_4 = 360;
        this.b_3 = 36;
        this.c = 1;
        this.d = 1800;
        this.e = 3600000L;
        this.f = 1296000000L;
        this.g = 129600000L;
        this.h_3 = 1800000;
        this.i = 10;
        // 1296000000 ms equals 360 × 3600000, the same as the fallback in a(config).
        this.l = 1296000000L;
        this.m = 10;
        this.n = 0L;
        this.o = 0L;
        this.p = false;
        this.q = new Object();
        this.r = context;
        this.j = h.a(context);
        this.k = tracker;
    }

    public static synchronized c a(Context context, com.umeng.commonsdk.statistics.c.b tracker)
    {
        if (s == null)
        {
            s = new c(context, tracker);
            // The first call builds the instance and applies the current configuration; later
            // calls return it and ignore their arguments.
            s.a(com.umeng.commonsdk.statistics.b.b.a(context).b());
        }
        return s;
    }

    @Override
    public void a(com.umeng.commonsdk.statistics.b.b.a config)
    {
        // values of 36 hours or less fall back to 360 hours
        int latentHours = Integer.valueOf(config.a("latent_hours", String.valueOf(360)));
        // Example: "48" gives 48 × 3600000 = 172800000 ms; "24" gives 1296000000 ms. Non-numeric
        // text makes Integer.valueOf throw.
        this.l = (latentHours <= 36 ? 360 : latentHours) * 3600000L;
        int latent = Integer.valueOf(config.a("latent", "0"));
        // Values outside 1..1800, e.g. 2000, count as unset and become c_2.c when it lies in
        // 1..1800000, else 10.
        if (latent < 1 || latent > 1800)
        {
            latent = 0;
        }
        if (latent == 0)
        {
            if (c_2.c > 0 && c_2.c <= 1800000)
            {
                latent = c_2.c;
            }
            else
            {
                latent = 10;
            }
        }
        this.m = latent;
    }

    public boolean a()
    {
        if (this.j.a())
            return false;
        if (this.k.a())
            return false;
        synchronized (this.q)
        {
            // While p is set, a() keeps returning false until c() clears it.
            if (this.p)
                return false;
        }
        long lastTime = this.k.f();
        long elapsed = System.currentTimeMillis() - lastTime;
        // l is at least 37 × 3600000 ms, so this longer threshold is tested first and is the only
        // case that fills n from a.a(m, str).
        if (elapsed > this.l)
        {
            String str = com.umeng.commonsdk.statistics.b.a.a(this.r);
            synchronized (this.q)
            {
                this.n = com.umeng.commonsdk.statistics.a.a.a(this.m, str);
                this.o = elapsed;
                this.p = true;
                return true;
            }
        }
        // Between 129600000 ms (36 hours) and l, p is still set but n is 0.
        if (elapsed > 129600000L)
            synchronized (this.q)
            {
                this.n = 0L;
                this.o = elapsed;
                this.p = true;
                return true;
            }
        return false;
    }

    public boolean b()
    {
        synchronized (this.q)
        {
            return this.p;
        }
    }

    public void c()
    {
        synchronized (this.q)
        {
            this.p = false;
            return;
        }
    }

    public long d()
    {
        synchronized (this.q)
        {
            return this.n;
        }
    }

    public long e()
    {
        return this.o;
    }
}
