package d.c.d.q.g0;

public class b_2 {
}
