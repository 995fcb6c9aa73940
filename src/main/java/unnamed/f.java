package unnamed;

/**
 * The work that a task runs.
 */
public interface f
{
    /**
     * Run by the wait screen, this executes off the UI thread.
     */
    void a();
}
