/* Stand-in for the task library's task; nothing of it is read. */
package f4;

public class h_2 {
}
