import dimes.service.Stop;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Vector;

/**
 * @brief Launched on application startup
 * 
 * Launches the latest update Jar file. On a relaunch, Jar files are checked
 * from newest to oldest for a valid signature. A Jar file that cannot be
 * verified is renamed with the suffix ".unsafe" and the next older one is
 * checked. If no Jar file could be verified, a SecurityException is thrown.
 * Jar files other than the one launched are handed to the Startup class
 * for cleanup.
 *
 */
public class AgentLauncher
{
    /** @brief Wether the class runs in interactive mode.*/
    private static boolean interactive = true;
    
    /** @brief Class loader for updatable class.*/
    private URLClassLoader classLoader = null;
    
    /** @brief Entry point of updatable class.
     * 
     * This class is loaded anew every time the updatable agent is launched.
     */
    private Class entryPoint = null;
    
    /** @brief Name of entry point of updatable class.*/
    private final String entryPointName = "dimes.AppSplash";
    
    /** @brief Command line arguments passed to updatable class.*/
    private String[] entryPointArgs = null;
    
    /** @brief The Jar file currently loaded.*/
    private File classJar = null;
    
    /** @brief Directory where all updates are being fetched.*/
    private File jarBase = null;
    
    /** @brief Directory path "Base" beside the update directory.*/
    private String agentBasePath = null;
    
    /** @brief Directory path where all updatable resources are kept.*/
    private String agentResourcesPath = null;
    
    /** @brief Name of startup class, if any.*/
    private final String startupClassName = "Startup";
    
    /** @brief The startup class. See Startup.java.*/
    private Class startupClass = null;
    
    /** @brief Jar files besides the latest validated one that may still be 
     * in use.*/
    Object oldJars = null; 
    
    /** @brief Name of the system property that signals a restart of the
     * updatable class.*/
    public static final String RESTART_PROPERTY = "dimes.restart";
    
    /**
     * Takes as arguments the directory to check for updates.
     * 
     * The argList shall be a directory containing Jar files with 
     * update information. 
     * The argList may include a file property; this file gives
     * arguments to the Startup class.
     * All subsequent arguments are passed through to the main method of the
     * class that shall be launched.
     * 
     * @param a_args command line arguments as received by main
     * 
     * @pre At least one parameter denoting a valid directory included
     * 
     * @exception Exception thrown if no update directory has been 
     * given or an invalid directory was used.
     */
    public AgentLauncher(String[] a_args) throws Exception
    {
        // Gather all command line arguments
        int argsNum = a_args.length;
        if (argsNum < 1)
        {
            throw new Exception(
                    "Usage: java " + AgentLauncher.class.getName() + 
                    " <jarBase>");
        }
        String aJarBase = a_args[0];
        if (argsNum > 1)
        {
            entryPointArgs = new String[argsNum - 1];
            for (int i = 0; i < (argsNum - 1); i++)
            {
                entryPointArgs[i] = a_args[i + 1];
            }
        }
        else
        {
            entryPointArgs = new String[0];
        }
        
        // Prepare base dir to find Jar files to check
        File dir = new File(aJarBase);
        if (!dir.exists())
        {
            throw new Exception(
                "update dir doesn't exist! (" + dir.getAbsolutePath() + ")");
        }
        System.out.println("classBase is " + dir.getAbsolutePath());
        jarBase = dir;
        
        // Set Resources path
        agentBasePath = jarBase.getParent() + File.separator + "Base";
        agentResourcesPath = agentBasePath + File.separator + "resources";
    }
    
    /**
     * Controls load and unload of updatable classes. 
     * 
     * Launches the latest Jar file and relaunches as long as the updatable
     * agent requests a restart and a newer verified Jar file is found.
     * 
     * @throws SecurityException: no file could be authenticated
     * @throws Exception: no main method can be found in authenticated file
     */
    public void start() throws Exception
    {
        // Create classloaders.
        boolean firstTime = true;
        boolean shouldLaunch = true;
            
        while (shouldLaunch)
        {
            File latestJar = getLatestJar(!(firstTime));
            if ((latestJar == null) || (latestJar.equals(classJar)))
            {
                // No newer Jar file found
                break;
            }
            classJar = latestJar;
            init(false, !(firstTime));
                
            shouldLaunch = launchAgent(!(firstTime));
            firstTime = false;
        }

        reset();
        System.out.println("AgentLauncher exiting ...");
    }
    
    /**
     * Runs a updateable agent.
     * 
     * @param a_startup whether this is a relaunch, in which case the
     * startup class is run first.
     * 
     * @return true is instance needs to be restarted, false if not.
     * 
     * @throws ClassNotFoundException if the entry point class cannot be found
     * 
     * @throws IllegalAccessException if the main method is not accessible.
     * @throws InvocationTargetException if underlying method throws an 
     * exception.
     * @throws NoSuchMethodException if the entry point lacks a required method
     */
    private boolean launchAgent(boolean a_startup) throws 
        IllegalArgumentException, SecurityException, 
        IllegalAccessException, InvocationTargetException,
        NoSuchMethodException, ClassNotFoundException
    {
        // Run startup if applicable
        try
        {
            try
            {
                startupClass = classLoader.loadClass(startupClassName);
            }
            catch (ClassNotFoundException e)
            {
                String errorMsg = "no startup class";
                System.err.println(errorMsg);
            }
            
            if (a_startup)
            {
                runStartup(entryPointArgs.length > 0 ? entryPointArgs[0] : null);
            }
            init(true, a_startup);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String errorMsg = 
                "Startup class could not be run.";
            System.err.println(errorMsg);
        }
        
        // Start the updatable agent
        entryPoint = classLoader.loadClass(entryPointName);
        
        // Save entry point so Stop class can reach it
        Stop.setEntryPoint(entryPoint);
        
        if (!(interactive))
        {
            entryPoint.getMethod(
                "setNonInteractive", null).invoke(null, null);
        }
        entryPoint.getMethod(
            "main", 
            new Class[] {String[].class}).invoke(null, new Object[] {entryPointArgs});
        
        // Check whether we should restart updatable agent
        boolean restart = Boolean.getBoolean(RESTART_PROPERTY);
        return restart;
    }
    
    /**
     * @brief Return the latest Jar file for AgentLauncher.
     * 
     * @param a_shouldVerify Determines whether Jar files must be authenticated.
     * 
     * @post If the update path is a file, it is returned. Otherwise the Jar
     * files in the update directory are sorted by file name and the last one
     * (the newest verified one, if verification is requested) is returned.
     * 
     * @throws Exception if the update path is no directory or holds too
     * few Jar files
     * @throws SecurityException if no file could be validated
     */
    private File getLatestJar(boolean a_shouldVerify) throws Exception
    {
        // Get update File array
        if (jarBase.isFile())
        {
            return jarBase;
        }
        File[] jarFiles = jarBase.listFiles(new FileFilter()
        {
            public boolean accept(File pathname)
            {
                return pathname.getName().endsWith(".jar");
            }
        });
        if (jarFiles == null)
        {
            throw new Exception("not a directory: " + jarBase);
        }
        else if ((classJar != null) && (jarFiles.length < 2))
        {
            throw new Exception(
                "not enough files in dir " + 
                jarBase + ": " + jarFiles.length);
        }
        
        // Array is sorted/lexicographic order
        Arrays.sort(jarFiles);
        int lastIndex = jarFiles.length - 1;
        if (!(a_shouldVerify))
        {
            return jarFiles[lastIndex];
        }
        
        boolean foundVerified = false;
        File jar = null;
        // Iterate over Jar files, from newest to oldest
        for (; ((lastIndex >= 0) && !(foundVerified)); 
            lastIndex--)
        {
            // Verify action
            jar = jarFiles[lastIndex];
            Class verifier = classLoader.loadClass(
                "dimes.state.UpdateVerifier");
            boolean isVerified = ((Boolean) verifier.getMethod(
                "verify", 
                new Class[] {File.class}).invoke(null, jar)).booleanValue();
            if (isVerified)
            {
                foundVerified = true;
            }
            else
            {
                System.err.println(
                    "Security warning: JAR file could not be verified: " + 
                    jar.getAbsolutePath());
                jar.renameTo(new File(jar.getAbsolutePath() + ".unsafe"));
            }
        }
        if (!foundVerified)
        {
            throw new SecurityException();
        }
        
        // Check if oldest Jar can be removed
        if (lastIndex > (jarFiles.length - 3))
        {
            lastIndex = jarFiles.length - 3;
        }
        
        if (lastIndex >= 0)
        {
            Vector theOldJars = new Vector(Arrays.asList(jarFiles));
            theOldJars.remove(jar);
            oldJars = theOldJars;
        }
        System.out.println("latest jar is " + jar.getAbsolutePath());

        return jar;
    }
    
    /**
     * Initialize agent to load Jars.
     * 
     * @param a_lookForResources Decides whether any Jar's other than the
     * latest one should be loaded.
     * @param a_resourcesFromStartup Pass through to Startup class.
     */
    private void init(boolean a_lookForResources, 
        boolean a_resourcesFromStartup) 
        throws MalformedURLException, SecurityException,
        IllegalAccessException, InvocationTargetException, 
        NoSuchMethodException
    {
        System.out.println(
            "-- reset - lookForResources: " + a_lookForResources);
        
        // Find most current resources, if applicable
        Vector resources = new Vector();
        if (a_lookForResources)
        {
            Object[] result = new Object[1];
            Object[] params = 
                new Object[] 
                { 
                    new Boolean(a_resourcesFromStartup),
                    agentResourcesPath
                };
            callStartupMethod("getLatestResources", params, result);
            resources = (Vector) result[0];
            
            // Clean up old jars
            File resourcesDir = new File(agentResourcesPath);
            File[] allResources = resourcesDir.listFiles(new FileFilter()
            {
                public boolean accept(File pathname)
                {
                    if ((!(pathname.getName().endsWith(".jar"))) &&
                        (!(pathname.getName().endsWith(".dll"))))
                    {
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }
            });
            Vector old = new Vector(Arrays.asList(allResources));
            
            old.removeAll(resources);
            callStartupMethod("handleOldVersions", new Object[] {old}, null);
            
            // Also clean up older Jar files from AgentLauncher.jarBase
            if (oldJars != null)
            {
                callStartupMethod(
                    "handleOldVersions", new Object[] {oldJars}, null);
                oldJars = null;
            }
        }
        
        // Point classloader to latest update Jar and all resources
        reset();
        URL jarURL = classJar.toURL();
        Vector jarResources = new Vector();
        for (int i = 0; i < resources.size(); i++)
        {
            File aResource = (File) resources.get(i);
            if (aResource.getName().endsWith(".jar"))
            {
                jarResources.add(aResource);
            }
        }
        jarResources.trimToSize();
        URL[] urls = new URL[jarResources.size() + 1];
        urls[0] = jarURL;
        for (int i = 1; i < urls.length; i++)
        {
            urls[i] = ((File) jarResources.get(i-1)).toURL();
        }
        classLoader = new URLClassLoader(urls);
    }
    
    /**
     * Prepare AgentLauncher to work with latest version of all loadable 
     * classes.
     */
    private void reset()
    {
        classLoader = null;
        entryPoint = null;
        startupClass = null;
        System.gc();
    }
    
    /**
     * Run main() method of startup class.
     * 
     * @param a_propertyFile The property File to read parameters from, null if none was given.
     * 
     * @throws NoSuchMethodException if startup class has no main method
     */
    private void runStartup(String a_propertyFile) throws 
        IllegalArgumentException, SecurityException, IllegalAccessException, 
        InvocationTargetException, NoSuchMethodException
    {
        System.out.println("runStartup");
        String[] args = new String[] {agentBasePath, a_propertyFile};
        startupClass.getMethod(
            "main", 
            new Class[] {String[].class}).invoke(null, new Object[] {args});
    }
    
    private void callStartupMethod(String methodName, Object[] params, 
            Object[] result) throws 
        IllegalArgumentException, SecurityException, IllegalAccessException, 
        InvocationTargetException, NoSuchMethodException
    {
        Method theMethod = startupClass.getMethod(
            methodName, 
            new Class[] {Object[].class});
        if (result != null)
        {
            result[0] = theMethod.invoke(null, new Object[] {params});
        }
        else
        {
            theMethod.invoke(null, new Object[] {params});
        }
    }
    
    /**
     * Static main method to start this as java program.
     * Takes as argument the directory to check for updates.
     * @param a_args command line arguments
     */
    public static void main(String[] a_args)
    {
        try
        {
            AgentLauncher launcher = new AgentLauncher(a_args);
            launcher.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Sets this class to non interactive mode.
     */
    public static void setNonInteractive()
    {
        interactive = false;
    }
}
