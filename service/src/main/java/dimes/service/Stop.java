package dimes.service;

/**
 * Static main class to stop a running instance of the updatable class
 * launched by AgentLauncher.
 *
 */
public class Stop
{
    /** @brief The entry point that this class invokes stop() on.*/
    private static Class entryPoint = null;
    
    /** @brief The name of the method this class controls for termination.*/
    private static final String methodName = "stop";
    
    /**
     * Saves the entry point of the updatable class.
     * 
     * @param a_entryPoint entry point class of the updatable class
     */
    public static void setEntryPoint(Class a_entryPoint)
    {
        entryPoint = a_entryPoint;
    }
    
    /**
     * Attempts to stop the updatable class by invoking the static stop()
     * method of its entry point.
     * @param a_args no arguments taken
     */
    public static void main(String[] a_args)
    {
        if (entryPoint == null)
        {
            System.exit(0);
        }
        
        try
        {
            System.out.println("in Stop");
            entryPoint.getMethod(methodName, null).invoke(null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(-1);
        }
    }
}
