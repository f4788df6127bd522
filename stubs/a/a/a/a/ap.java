package a.a.a.a;

/** Stand-in for the support library's remote input, the element type of y.a_7(). */
public class ap {
}
