/**
 *
 * Runs this updatable Java wrapper in non interactive mode.
 *
 */
public class Start
{
    /**
     * Runs updatable Java wrapper.
     */
    public static void main(String[] a_args)
    {
        AgentLauncher.setNonInteractive();
        AgentLauncher.main(a_args);
    }
    
}
