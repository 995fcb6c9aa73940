package unnamed;

/**
 * A task: runs the work handed to it.
 */
public class d implements Runnable
{
    private f work;

    public void a(f work)
    {
        this.work = work;
    }

    public void run()
    {
        // Without a work set, running the task does nothing.
        if (work != null) {
            work.a();
        }
    }
}
