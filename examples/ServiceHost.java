import dimes.service.Stop;

/**
 * Does a service host's part: starts the agent through the launcher in
 * service (non-interactive) mode, waits a few seconds, then stops it.
 *
 * Run: java -cp service/target/service.jar examples/ServiceHost.java <jarDir> <properties.xml>
 */
public class ServiceHost
{
    public static void main(final String[] a_args) throws Exception
    {
        Thread service = new Thread()
        {
            public void run()
            {
                Start.main(a_args);
            }
        };
        service.start();
        Thread.sleep(5000);
        Stop.main(new String[0]);
        service.join();
    }
}
