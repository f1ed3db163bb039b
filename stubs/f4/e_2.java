/* Stand-in for the task library's failure listener. */
package f4;

public interface e_2 {
    void A(Exception e);
}
