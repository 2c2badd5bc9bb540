package dimes.state;

import dimes.gui.PopUpWindow;
import dimes.gui.util.GuiUtils;
import dimes.state.user.PropertiesDetails;
import dimes.util.FileHandlerBean;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;
import dimes.util.properties.PropertiesBean.NoSuchPropertyException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;

/**
 * Handles the follow-up actions performed after receiving a keep-alive reponse
 * from the server.
 */
public class ResponseHandler {
	private KeepAliveTask controller = null;

	private FileHandlerBean fileHandler = null;

	private Logger logger;

	private String myName;

	/**
	 * Creates a response-handler for the given controller.
	 * 
	 * @param aController
	 *            the controller this instance handles.
	 * @modifies <code>this</code>
	 * @effect creates response handler for the specified task, with an
	 *         associated file handler.
	 */
	ResponseHandler(KeepAliveTask aController) {
		controller = aController;
		fileHandler = new FileHandlerBean();
		logger = Loggers.getLogger(getClass());
		myName = getClass().getName();
	}

	/**
	 * Handle the response parsing and any follow-up actions that are needed.
	 * 
	 * @param response
	 *            the response from the server to handle.
	 * @param keepalive
	 *            if <code>true</code>, the response is supposed to be
	 *            UPDATE/ACK/METAOP. Otherwise, it should be the archive of the
	 *            new version of the agent.
	 * @modifies response
	 * @throws IOException
	 * @throws NoSuchPropertyException
	 * @effect any actions, according to the specific type of response, are
	 *         performed: ACK->clean-up; METAOP->run meta operations &&
	 *         clean-up; UPDATE-> clean up && pause && ask-user-for-update( &&
	 *         fetch update || stop ); otherwise-> warn. For an archive: verify
	 *         && install && restart, or stop if verification fails.
	 */
	void handleKeepAliveReponse(File response, boolean keepalive)
			throws IOException, NoSuchPropertyException {
		if (keepalive) {
			// ACK is tested first, so a reply starting with "ACK" is never treated as METAOP or
			// UPDATE.
			if (isAck(response)) {
				logger.finest("got ACK msg");
				fileHandler.handleAfterUsage(response, true);
			} 
			else if(isMetaop(response)){
				handleKeepMetaOpAliveReponse(response);
				fileHandler.handleAfterUsage(response, true);
			}				
			else if (isUpdate(response)) {
				logger.fine("got UPDATE msg");
				fileHandler.handleAfterUsage(response, true);
				// All work is paused before the blocking dialogs and before the update is fetched
				// or the agent stops.
				controller.pauseAll();
				boolean automaticUpdate = false;
				try {
					// Any value other than "true", ignoring case, gives false, the same as a
					// missing property.
					automaticUpdate = Boolean.valueOf(PropertiesBean.getProperty("init.policies.automaticUpdate")).booleanValue();
				} catch (NoSuchPropertyException exp) {
					logger.warning("Could not find automatic updtae property : using default(false)");
					automaticUpdate = false;
				}
				boolean updateAuthorized = false;

				if (!automaticUpdate) {
					int userChoice = JOptionPane.showConfirmDialog(
							GuiUtils.getMainFrame(),
							"A DIMES update is available. OK to update?",
							"DIMES Question", JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);
					if (userChoice == JOptionPane.YES_OPTION) {
						logger.fine("user chose to update");
						updateAuthorized = true;
					} else {
						logger
								.fine("user chose NOT to update - checking again...");
						// "Update" is option 0, which equals YES_OPTION. "Exit Agent", or closing
						// the dialog, which returns CLOSED_OPTION, stops the agent.
						Object[] buttons = { "Update", "Exit Agent" };
						controller.pauseAll();
						int restartChoice = JOptionPane
								.showOptionDialog(
										GuiUtils.getDialogFrame(true),
										"DIMES agent needs to be updated in order to function properly.\n"
												+ "If you do not wish to use the auto-update feature, please exit\n"
												+ "and download the latest version from our website:\n"
												+ "\twww.agent-project.example",
										"DIMES Warning",
										JOptionPane.YES_NO_OPTION,
										JOptionPane.WARNING_MESSAGE,
										null,
										buttons,
										buttons[0]);
						if (restartChoice == JOptionPane.YES_OPTION) {
							logger.fine("user chose to update");
							updateAuthorized = true;
						} else {
							updateAuthorized = false;
						}
					}
				} else {					
							// In automatic mode both dialogs are skipped, and a popup is shown for
							// 3 seconds before the update is fetched.
							updateAuthorized = true;
							PopUpWindow window = new PopUpWindow();
							JTextPane textPane =  new JTextPane();
							textPane.setContentType("text/html");
							textPane.setText(
								"<html><body><center><b>DIMES Agent will Auto update <br> in 3 seconds...</b></center></body></html>" );
							textPane.setSize(250,100);
							window.showMessage(textPane,3);					
				}

				if (updateAuthorized){

					controller.getUpdate();
				}else				
					controller.stopLiving(false /* no restart */);

			} else {
				logger
						.warning("Could not get a keepalive reply from the server!");
				// A reply matching none of the three types is not passed to handleAfterUsage.
				return;
			}
		} else {// if we requested an update
			// This setting only decides whether the result dialogs below are shown. Verification
			// runs either way.
			boolean automaticUpdate = false;
			try {
				automaticUpdate = Boolean.valueOf(PropertiesBean.getProperty("init.policies.automaticUpdate")).booleanValue();
			} catch (NoSuchPropertyException exp) {
				logger
						.warning("Could not find automatic updtae property : using default(false)");
				automaticUpdate = false;
			}
			if (UpdateVerifier.verify(response)) {
				logger.fine("got verfied update JAR");
				File movedResponse = new File(controller.getJarDir(), response
						.getName());
				// A failed move ends the update with an error before anything is installed.
				if (!response.renameTo(movedResponse)) {
					throw new IOException("couldn't rename "
							+ response.getAbsolutePath() + " to "
							+ movedResponse.getAbsolutePath());
				}
				// The steps run in a fixed order: activate the file, strip its extension, then
				// append ".jar".
				movedResponse = fileHandler.turnToActive(movedResponse);
				movedResponse = fileHandler.removeExtension(movedResponse);
				fileHandler.addExtension(movedResponse, ".jar");
				controller.pauseAll();
				// In automatic mode the agent restarts without any message.
				if (!automaticUpdate) {
					JOptionPane.showMessageDialog(GuiUtils
							.getDialogFrame(true),
							"Update succeeded - restarting agent...",
							"DIMES Message", JOptionPane.INFORMATION_MESSAGE);
				}
				controller.stopLiving(true /* restart */);
			} else {
				logger
						.warning("Could not verify update JAR - will try again on the next keepalive.");
				controller.pauseAll();
				if (!automaticUpdate) {
					JOptionPane.showMessageDialog(GuiUtils
							.getDialogFrame(true),
							"Update failed - exitting!", "DIMES Error",
							JOptionPane.ERROR_MESSAGE);
				}
				// The unverified archive keeps its name with ".unsafe" appended, and the agent
				// stops without restarting.
				response.renameTo(new File(response.getAbsolutePath()
						+ ".unsafe"));
				controller.stopLiving(false /* no restart */);
			}
		}
	}
	
	/**
	 * Prints the METAOP response and runs the meta operation of each of its
	 * lines (set, stop, start, exit, restart).
	 * 
	 * @param response
	 *            the file where the METAOP message is stored.
	 * @throws IOException
	 * @throws NoSuchPropertyException
	 */
	void handleKeepMetaOpAliveReponse(File response)
			throws IOException, NoSuchPropertyException {
		logger.fine("got METAOP msg");
		// The whole file is echoed to standard output first, then read again line by line below.
		FileReader reader = new FileReader(response);
	    int readBytes =-1;
	    while((readBytes= reader.read()) != -1){
	    	System.out.print(Character.toString((char)readBytes));
	    }
	    reader.close();
	    System.out.println();
		String metaopLine = null;
		String typeLine = null;
		String opLine = null;
		String parmLine = null;
		FileInputStream fin = new FileInputStream(response);
		try {
			BufferedReader myInput = new BufferedReader(
					new InputStreamReader(fin));		
			while ((metaopLine = myInput.readLine()) != null) {
				System.out.println("Metaop line : " + metaopLine);				
				// Tokens are split on single whitespace characters, so the first token of each
				// line is not used and the operation type is the second token. For "METAOP set
				// name value" the type is "set", the name "name" and the value "value".
				String[] parameters = metaopLine.split("\\s");
				opLine = null;
				parmLine = null;
				// A line with fewer than two tokens ends processing of the whole file, so later
				// lines are not run.
				if (parameters.length < 2){
					logger.warning("Not Enough paraters for Meta Command :" + parameters.length + "("+ metaopLine + ")");					
					return;
				}

				if (parameters.length >= 2)
                    typeLine = parameters[1];
				if (parameters.length >= 3)
					opLine = parameters[2];
				if (parameters.length >= 4)
					parmLine = parameters[3];								
				if (typeLine != null) {
					logger.fine("Got an operation data from server. Operation type is: " + typeLine);
					
					if (typeLine.equalsIgnoreCase("set") && parmLine == null) {
						logger.warning("Got wrong format of METAOP Command (" + metaopLine +")");
					} else if (typeLine.equalsIgnoreCase("set")) {
						logger.info("Setting parameter:" + opLine +" "+ parmLine);						
						PropertiesDetails pd = new PropertiesDetails(opLine,parmLine);
						controller.updatePropertiesFile(pd);
					}
					else if(typeLine.equalsIgnoreCase("stop")) {
						logger.info("Pausing Agent.");
						controller.pause();
					} else if(typeLine.equalsIgnoreCase("start")) {
						logger.info("Resuming Agent.");
						controller.resume();
					} else if(typeLine.equalsIgnoreCase("exit")) {
						logger.warning("Agent exited by external Meta operation.");
						controller.exit();
						// Exit ends processing, and any lines after it are not run.
						return;
					} else if(typeLine.equalsIgnoreCase("restart")) {
						controller.triggerRestart();
						// Restart also ends processing, skipping the remaining lines.
						return;
					} else {
						Loggers.getLogger().warning("Unknow command returned form server ("
								+ typeLine + ")");
					}
				} else {
					logger.warning("Got wrong format of METAOP Command (" + metaopLine +")");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			fin.close();
		}
	}	
	

	/**
	 * @param aFile -
	 *            the file used to store the ACK response.
	 * @return true if the server considers the client ALIVE.
	 * @throws IOException
	 * @requires <code>aFile</code> is a valid file.
	 * @optimized: de-serialize just the first 3 bytes of the server response
	 */
	public static boolean isAck(File aFile) throws IOException {
		boolean ack = false;
		// Files over 1000 bytes are rejected without being opened.
		if (aFile.length() > 1000)
			return ack; // response too long to be ACK
		FileReader reader = new FileReader(aFile);
		int length = ResponseType.ACK.length();
		char[] buff = new char[length];
		// A file shorter than three characters leaves zero characters in the buffer, so the
		// comparison fails. Anything after the first three characters is ignored, so "ack..." also
		// counts.
		reader.read(buff, 0, 3);
		String response = String.valueOf(buff);
		if (response.equalsIgnoreCase(ResponseType.ACK))
			ack = true;
		else
			ack = false;
		reader.close();
		
		return ack;
	}
	
	/**
	 * @param aFile -
	 *            the file where the UPDATE message is stored.
	 * @return true if the response consists of UPDATE only.
	 * @throws IOException
	 * @requires <code>aFile</code> is a valid file.
	 * @optimized: de-serialize just the first 6 byte of the server response
	 */
	public static boolean isUpdate(File aFile) throws IOException {
		boolean update = false;
		if (aFile.length() > 1000)
			return update; // response too long to be UPDATE
		FileReader reader = new FileReader(aFile);
		int length = ResponseType.UPDATE.length();
		char[] buff = new char[length];
		reader.read(buff, 0, buff.length);
		String response = String.valueOf(buff);
		if (response.equalsIgnoreCase(ResponseType.UPDATE)) {
			// make sure only UPDATE and nothing else exists on the line
			if (reader.read() == -1) {
				update = true;
			}
		} else
			update = false;
		reader.close();
		return update;
	}
	
	/**
	 * @param aFile -
	 *            the file where the METAOP message is stored.
	 * @return true if the response starts with METAOP.
	 * @throws IOException
	 * @requires <code>aFile</code> is a valid file.
	 * @optimized: de-serialize just the first 6 byte of the server response
	 */
	public static boolean isMetaop(File aFile) throws IOException {
		boolean metaop = false;
		if (aFile.length() > 1000)
			return metaop; // response too long to be METAOP
		FileReader reader = new FileReader(aFile);
		int length = ResponseType.METAOP.length();
		char[] buff = new char[length];
		reader.read(buff, 0, buff.length);
		String response = String.valueOf(buff);
		// Only the prefix is checked, case-insensitively, and the rest of the file is left to the
		// METAOP handler.
		if (response.equalsIgnoreCase(ResponseType.METAOP)) {
			metaop = true;
		} else
			metaop = false;
		reader.close();
		return metaop;
	}	

	/**
	 * Private constants
	 */
	private static class ResponseType {
		public static final String ACK = "ACK";

		public static final String UPDATE = "UPDATE";
		
		public static final String METAOP = "METAOP";		

	}

}
