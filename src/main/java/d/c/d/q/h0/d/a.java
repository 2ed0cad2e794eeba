package d.c.d.q.h0.d;

public class a {
}
