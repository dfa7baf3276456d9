/*
 * Keeps an install directory in step with a remote file index and queues the files still missing.
 * initManager builds the single instance from two system properties; the constructor creates the
 * directory, runs loadIndex and then start, which hands pendingQueue, the base URL and the
 * directory to a DownloadManager. loadIndex turns fullIndex.mu into DownloadTask entries and
 * groups them into a core list and per-game lists from jamresources.mu. It then calls
 * rebuildQueue, which refills pendingQueue in place under its monitor: core files first, then each
 * game's files in gameOrder. prioritizeDownload reorders games and rebuilds; the status methods
 * sum byte counts from the tasks.
 */
package com.lorrelia.synchronizer.managers;

import com.lorrelia.synchronizer.utils.SynchUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.MainFrame;

/**
 * Manages the download of the client files, including the language specific
 * portions of the client.
 */
public class PremiumFilesManager {
	
	/**
	 * Maps each path, after locale substitution and '!' stripping, to its DownloadTask. loadIndex
	 * does not clear it, so an entry that still matches keeps its task object.
	 */
	private Hashtable fileEntries = new Hashtable();
	/**
	 * Holds the files queued ahead of every game; rebuildQueue sorts this list before queuing it.
	 */
	private ArrayList coreFiles = new CoreFileList();

	/**
	 * Shared with the DownloadManager: it is never reassigned, only cleared and refilled under its
	 * own monitor, followed by notifyAll.
	 */
	private LinkedList pendingQueue = new LinkedList();
	/**
	 * Copy of the queue as last built; getProgress sums over this copy instead of the live queue.
	 */
	private LinkedList downloadOrder;
	private boolean started = false;
	private LinkedList gameOrder;
	/**
	 * Maps each game name to its DownloadTask list, which may share tasks with coreFiles and with
	 * other games. The map is also the lock for loadIndex and for the lookup in
	 * getGameDownloadProgress.
	 */
	private Hashtable gameDependencies = new Hashtable();

	private final File installDir;
	private String baseUrl;
	private final String locale;
	
	private static PremiumFilesManager instance;
	private static final Object instanceLock = new Object();
	public static MainFrame writer;

	public static void main(String[] args) {
		System.setProperty("LOCALE_CLUBDERSPIELE", "");
		System.setProperty("PREMIUM_INSTALLDIR", "C:/Users/Player/ClubDerSpiele/apps/multiplayer");
		System.setProperty("PREMIUM_UPDATE_URL", SynchUtil.getPremiumDownloadUrlFromLocale());
		String locale = "de_DE";
		PremiumFilesManager.initManager(locale);
	}
	
	/**
	 * A second call throws IllegalStateException. Construction, including the index reads, runs
	 * while instanceLock is held.
	 */
	public static PremiumFilesManager initManager(String locale){
		synchronized(instanceLock){
			if(instance != null)
				throw new IllegalStateException("Manager has already been initialized");
			
			String dir = System.getProperty("PREMIUM_INSTALLDIR");
			String url = System.getProperty("PREMIUM_UPDATE_URL");
			System.out.println("Initializing manager for path "+dir+" from url "+url);
			return instance = new PremiumFilesManager(new File(dir), url, locale);
		}
	}
	
	/**
	 * gameOrder must exist before loadIndex appends game names to it, and loadIndex fills
	 * pendingQueue before start hands it over. A directory that cannot be created raises an
	 * undeclared IOException through sneakyThrow.
	 */
	private PremiumFilesManager(File installTo, String downloadFrom, String locale){
		this.installDir = installTo;
		this.locale = locale;
		if(!installTo.exists() || !installTo.isDirectory())
			if(!installTo.mkdirs())
				throw sneakyThrow(new IOException("Could not create directory "+installTo.toString()));
		this.baseUrl = (downloadFrom.endsWith("/") ? downloadFrom : downloadFrom+"/");
		// loads the index and downloads it
		this.gameOrder = new LinkedList();
		loadIndex();
		this.start();
	}

	public synchronized void start() {
		if (!started)
			new DownloadManager(this.pendingQueue, this.baseUrl, this.installDir).start();
		started = true;
	}
	
	/**
	 * Builds the new order in a local list and touches the shared queue only for the final swap.
	 * addedTasks queues each task at most once, and only tasks not yet downloaded into installDir
	 * are queued.
	 */
	private void rebuildQueue(List gameQueue){
		this.gameOrder = new LinkedList(gameQueue);
		LinkedList pendingQueue = new LinkedList();
		boolean coreDownNew = false;
		
		HashSet addedTasks = new HashSet();
		Collections.sort(this.coreFiles);
		for(Iterator iter = this.coreFiles.iterator(); iter.hasNext(); ){
			DownloadTask task = (DownloadTask) iter.next();
			if(task == null)
				continue;

			if(addedTasks.contains(task))
				continue;
			addedTasks.add(task);
			// coreDownNew records that some core file is missing; further down, this bars a game
			// file from keeping the head of the queue.
			if(!task.isDownloaded(this.installDir)){
				pendingQueue.add(task);
				coreDownNew = true;
			}
		}
		for(Iterator iter = this.gameOrder.iterator(); iter.hasNext(); ){
			String game = (String) iter.next();
			ArrayList files;
			if((files = (ArrayList) this.gameDependencies.get(game)) != null){
				for(Iterator fileIter = files.iterator(); fileIter.hasNext(); ){
					DownloadTask file = (DownloadTask) fileIter.next();
					if(!addedTasks.contains(file)){
						addedTasks.add(file);
						if(!file.isDownloaded(this.installDir)){
							pendingQueue.add(file);
						}
					}
				}
			}else{
				System.err.println(""+game+" has null dependencies!");
			}
		}
		synchronized(this.pendingQueue){
			// If the old head is still needed but no longer first, it is moved back to the front
			// when it is a core file, or, when no core file is pending, when it belongs to the
			// first game. Example: old head X, new list [A, B, X], X a core file: the result is
			// [X, A, B].
			if(!this.pendingQueue.isEmpty()){
				DownloadTask first = (DownloadTask)this.pendingQueue.element();
				if(pendingQueue.contains(first)){
					if(pendingQueue.get(0) != first){
						if(this.coreFiles.contains(first) || (!coreDownNew && ((ArrayList)this.gameDependencies.get(this.gameOrder.get(0))).contains(first))){
							pendingQueue.remove(first);
							pendingQueue.add(0,first);			
						}
					}
				}			
			}
			// Refilling in place keeps the DownloadManager's reference valid; notifyAll wakes any
			// thread waiting on the queue.
			this.pendingQueue.clear();
			this.pendingQueue.addAll(pendingQueue);
			this.pendingQueue.notifyAll();
		}
		this.downloadOrder = new LinkedList(pendingQueue);
		return;
	}

	/**
	 * Moves this game to the top of the queue and all dependencies too
	 */
	public void prioritizeDownload(String shortName) {
		// Null and unknown names print a stack trace and leave the queue unchanged.
		if(shortName == null){
			new Throwable("What do you mean, prioritize game 'null'? -_-").printStackTrace();
			return;
		}
		if(!this.gameDependencies.containsKey(shortName)){
			new Throwable("What do you mean, prioritize game '"+shortName+ "'? This game does not exist -_-" +
					"\nGames: "+this.gameDependencies).printStackTrace();
			return;
		}
		// remove returns false when the name was not in gameOrder. Both branches put the name
		// first and rebuild, so they differ only in the printed trace.
		if(this.gameOrder.remove(shortName)){
			gameOrder.addFirst(shortName);
			rebuildQueue(this.gameOrder);
		}else{
			new Throwable("What do you mean, prioritize a game that is not supposed to be installed? I will just add it to the top of the queue -_-")
				.printStackTrace();
			gameOrder.addFirst(shortName);
			rebuildQueue(this.gameOrder);
		}
		return;
	}
	

	/**
	 * Covers every core file, queued or not. finished requires each one to be downloaded, and
	 * toString labels the null type as the main dependencies.
	 */
	public final SynchronizerDownloadProgress getMainFilesDownloadStatus() {
		long total = 0;
		long downloaded = 0;
		boolean finished = true;
		for (Iterator iter = this.coreFiles.iterator(); iter.hasNext();) {
			DownloadTask task = (DownloadTask) iter.next();
			finished = finished && task.isDownloaded(this.installDir);
			total += task.totalBytes();
			downloaded += task.downloadedBytes();
		}
		return new SynchronizerDownloadProgress(null, total, downloaded, finished);
	}

	/**
	 * Skips files that are also core files, so only what the game adds is counted. A game with no
	 * such files reports finished at zero bytes.
	 */
	public final SynchronizerDownloadProgress getGameDownloadProgress(String shortName) {
		ArrayList files;
		synchronized(this.gameDependencies){
			files = (ArrayList) this.gameDependencies.get(shortName);
		}
		long total = 0;
		long downloaded = 0;
		boolean finished = true;
		for (Iterator iter = files.iterator(); iter.hasNext();) {
			DownloadTask task = (DownloadTask) iter.next();
			if(this.coreFiles.contains(task))
				continue;
			finished = finished && task.isDownloaded(this.installDir);
			total += task.totalBytes();
			downloaded += task.downloadedBytes();
		}
		return new SynchronizerDownloadProgress(shortName, total, downloaded, finished);
	}

	/**
	 * Runs under the gameDependencies lock; the core list, the game map and the shared queue are
	 * cleared and rebuilt from the two index files.
	 */
	private final void loadIndex() {
		synchronized(this.gameDependencies){
			this.gameDependencies.clear();
			this.coreFiles.clear();
			this.pendingQueue.clear();
			
			OperatingSystem currentOS = OperatingSystem.current();
			// CRLF and lone CR are turned into newlines first, so every kind of line end splits.
			String[] indexFile = SynchUtil.readIndexMu(baseUrl,"fullIndex.mu").replaceAll("\r\n?", "\n").split("\n");
			LinkedList<String> files = new LinkedList<String>();
			for(String line : indexFile){
				// Each line has the layout name=field=size: data[1] goes to DownloadTask and
				// matches, and data[2] is parsed as a long byte count.
				String[] data = line.split("=");
				if (currentOS.isExcludedFile(data[0]))
					continue;
				if (data[0].contains("jamresources.mu"))
					continue;
				// Every '%' becomes the locale, so 'lang/%/text.jam' with 'de_DE' gives
				// 'lang/de_DE/text.jam'.
				data[0] = data[0].replaceAll("%", this.locale);
				if(data[0].startsWith("!"))
					data[0] = data[0].substring(1);
				// Names that resolve outside installDir, for example through '..', are logged and
				// skipped.
				if(!isInsideInstallDir(data[0])){
					System.err.println("Skipping file outside install directory: "+data[0]);
					continue;
				}
				// Collects accepted names in index order for the wildcard rules below.
				files.add(data[0]);
				DownloadTask entry = (DownloadTask) this.fileEntries.get(data[0]);
				long size = Long.parseLong(data[2]);
				if (entry == null || !entry.matches(data[1],size)) {
					this.fileEntries.put(data[0], new DownloadTask(data[0], data[1], size));
				}
			}
			// Starts with every known task; whatever no core or game list claims is left here and
			// reported further down.
			HashSet allDownloadFiles = new HashSet(this.fileEntries.values());
			// A name missing from the index adds null here; the nulls are dropped once the core list
			// is complete.
			this.coreFiles.add((DownloadTask)this.fileEntries.get("mjpacktable.jam"));
			this.coreFiles.add((DownloadTask)this.fileEntries.get("com/lorrelia/megajammer2/MJClassLoader2.class"));
			this.coreFiles.add((DownloadTask)this.fileEntries.get("com/lorrelia/megajammer2/MJKeyClient2.class"));
			this.coreFiles.add((DownloadTask)this.fileEntries.get("com/lorrelia/megajammer2/MJKeyClient2$KeyClientRequest.class"));
			this.coreFiles.add((DownloadTask)this.fileEntries.get("com/lorrelia/megajammer2/MJClassLoader2$MJJamReader.class"));
			this.coreFiles.add((DownloadTask)this.fileEntries.get("com/lorrelia/megajammer2/MJLoadLibrary2.class"));
			this.coreFiles.add((DownloadTask)this.fileEntries.get("com/lorrelia/megajammer2/MJKeyClientConnectingWindow.class"));
			this.coreFiles.add((DownloadTask)this.fileEntries.get("com/lorrelia/megajammer2/MJErrorReportDialog.class"));
			switch(OperatingSystem.current()){
				case WINDOWS:
					this.coreFiles.add((DownloadTask)this.fileEntries.get("mjclassloader2.dll"));
					break;
				case MAC:
					this.coreFiles.add((DownloadTask)this.fileEntries.get("libmjclassloader2.jnilib"));
					this.coreFiles.add((DownloadTask)this.fileEntries.get("libmjsysinfo.jnilib"));
					break;
				case LINUX:
					this.coreFiles.add((DownloadTask)this.fileEntries.get("libmjclassloader2.so"));
					this.coreFiles.add((DownloadTask)this.fileEntries.get("libmegavoice.so"));
					this.coreFiles.add((DownloadTask)this.fileEntries.get("libmjsysinfo.so"));
					break;
			}
			
			String jamindex = baseUrl.replace("http:","https:")+"jamresources.mu?"+System.currentTimeMillis();
			String[] jamresources = new String(SynchUtil.getStreamDataFromURL(jamindex).toByteArray()).split("\n");
			// adds all the essentials
			this.addFilesNamed(this.coreFiles,jamresources[0]);
			// Drops every null left by names missing from the index; game lists built by
			// addFilesNamed keep theirs.
			this.coreFiles.removeAll(Collections.singleton(null));
			// loops the games
			int i = 1;
			LinkedList games = new LinkedList();
			games.add(this.coreFiles);
			while(!jamresources[i].startsWith("*")){
				String[] gameInfo = jamresources[i].split(":");
				String name = gameInfo[0];
				ArrayList game = new ArrayList();
				this.addFilesNamed(game,gameInfo[1]);
				assert(!this.gameDependencies.containsKey(name));
				games.add(game);
				this.gameDependencies.put(name,game);
				this.gameOrder.add(name);
				i++;
			}
			/*
			 * At this point, all the "central" files have been put into
			 * their relevant DownloadTask structures (games[0])
			 * The various other games have their own arrays of files, too.
			 * Now the final phase of tying the servers "misfit" resource paths
			 * into real DownloadTasks.
			 */
			int[] gameSizes = new int[games.size()];
			{
				// Records each list's length before rule lines add to it; the matching loop
				// further down stops at that length.
				int j=0;
				for(Iterator iter = games.iterator(); iter.hasNext(); ){
					ArrayList list = (ArrayList) iter.next();
					gameSizes[j++] = list.size();
				}
			}
			i++;
			while(i < jamresources.length){
				String[] desc = jamresources[i].split(":");
				String[] resArray = desc[1].split(";");
				HashSet tasks = new HashSet();
				for(String resource : resArray){
					if(currentOS.isExcludedFile(resource))
						continue;
					DownloadTask task = null;
					if(resource.endsWith("**")){
						resource = resource.substring(0,resource.length()-2);
						for(String f : files){
							if(f.startsWith(resource)){
								task = (DownloadTask) this.fileEntries.get(f);
								assert(task != null) : f;
								tasks.add(task);
							}
						}
						continue;
					} else if(resource.endsWith("*")){
						resource = resource.substring(0,resource.length()-1);
						for(String f : files){
							if(f.startsWith(resource)){
								boolean skipalong = false;
								for(int j = resource.length(); j < f.length(); j++)
									if(f.charAt(j) == '/'){
										skipalong = true;
										break;
									}
								if(!skipalong){
									task = (DownloadTask) this.fileEntries.get(f);
									assert(task != null) : f;
									tasks.add(task);
								}
							}
						}
						continue;
					} else {
						task = (DownloadTask)this.fileEntries.get(resource.replaceAll("%", this.locale));
						// if the above fails, we will try to load rscpack.jar in that directory
						if(task == null){
							int slash;
							// For 'gfx/a.png' the fallback is 'gfx/rscpack.jar'; a name without
							// '/' is only logged.
							if((slash = resource.lastIndexOf('/')) < 0)
								System.out.println("File Data not found: "+resource);
							else
								task = (DownloadTask) fileEntries.get(resource.substring(0,slash)+"/rscpack.jar");
						}
						assert(task != null) : resource;
						tasks.add(task);
					}
					
				}
				// The matched tasks are added to every list (core or game) whose own entries, not
				// the tasks added by earlier lines, hold a task named desc[0].
				if(!tasks.isEmpty()){
					int g=0;
					for(Iterator iter = games.iterator(); iter.hasNext(); ){
						ArrayList gameFiles = (ArrayList) iter.next();
						int size = gameSizes[g++];
						int j=0;
						boolean add = false;
						for(Iterator fileIter = gameFiles.iterator(); fileIter.hasNext(); ){
							if(j++ >= size)
								break;
							DownloadTask item = (DownloadTask) fileIter.next();
							assert(item != null) : item;
							if(item == null)
								continue;
							if(item.name().equals(desc[0])){
								add = true;
								break;
							}
						}
						// A list may receive a task it already holds; rebuildQueue skips repeats
						// through addedTasks.
						if(add)
							gameFiles.addAll(tasks);
					}
				}
				i++;
			}
			allDownloadFiles.removeAll(this.coreFiles);
			for(Iterator iter = this.gameDependencies.keySet().iterator(); iter.hasNext();){
				allDownloadFiles.removeAll((Collection) this.gameDependencies.get(iter.next()));
			}
			HashSet allStaleFiles = new HashSet(this.fileEntries.keySet());
			allStaleFiles.removeAll(allDownloadFiles);
			allStaleFiles.add(".mjreg");
			SynchUtil.clear(this.installDir, allStaleFiles);
			
			// These tasks are never queued, because rebuildQueue walks only coreFiles and
			// gameDependencies.
			if(!allDownloadFiles.isEmpty()){
				StringBuffer sb = new StringBuffer();
				sb.append("Files not downloaded:\n");
				for(Iterator iter = allDownloadFiles.iterator(); iter.hasNext();){
					sb.append(((DownloadTask) iter.next()).name());
					sb.append("\n");
				}
				System.out.println(sb.toString());
			}
			
			rebuildQueue(this.gameOrder);
		}
	}
	
	/**
	 * Canonical paths resolve '..', and the added separator stops a sibling such as '/opt/app2'
	 * from passing for '/opt/app'. The directory itself and any IOException both give false.
	 */
	private boolean isInsideInstallDir(String name) {
		try {
			String base = this.installDir.getCanonicalPath();
			String target = new File(this.installDir, name).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Names are looked up as given, without locale substitution. An unknown name appends null, or
	 * fails the assertion when assertions are on.
	 */
	private final void addFilesNamed(ArrayList target, String list) {
		String[] files = list.split(";");
		DownloadTask df = null;
		for (String file : files) {
			df = (DownloadTask) this.fileEntries.get(file);
			assert(df != null) : file;
			target.add(df);
		}
	}

	public static PremiumFilesManager getManager() {
		return instance;
	}
	
	/**
	 * Tells whether files still have to be downloaded: any file of the queue,
	 * or only the core files.
	 */
	public boolean isObsolete(boolean wholeQueue) {
		if (wholeQueue)
			return !this.pendingQueue.isEmpty();
		else {
			// Checks every core file, queued or not, using isFinished rather than the isDownloaded
			// test used when queuing.
			for (Iterator iter = this.coreFiles.iterator(); iter.hasNext();) {
				if (!((DownloadTask)iter.next()).isFinished()) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Checks a copy taken under the lock. With wholeQueue false only core tasks remain, and an
	 * empty copy counts as done.
	 */
	public boolean isDone(boolean wholeQueue) {
		List cSync;
		synchronized(this.pendingQueue){
			cSync = new LinkedList(this.pendingQueue);
		}
		if (!wholeQueue)
			cSync.retainAll(this.coreFiles);
		for (Iterator iter = cSync.iterator(); iter.hasNext(); )
			if (!((DownloadTask)iter.next()).isFinished())
				return false;
		return true;
	}
	
	/**
	 * Example: tasks of 400 and 600 bytes with 300 and 0 downloaded give 300 / 1000 = 0.3; when
	 * there are no bytes at all the result is 0.
	 */
	public float getProgress(boolean wholeQueue) {		
		List unfinishedTasks;
		synchronized(this.pendingQueue){
			unfinishedTasks = new LinkedList(this.downloadOrder);
			if(!wholeQueue)
				unfinishedTasks.retainAll(this.coreFiles);
		}
		float totalBytes = 0;
		float downloadedBytes = 0;
		for(Iterator iter = unfinishedTasks.iterator(); iter.hasNext(); ){
			DownloadTask task = (DownloadTask) iter.next();
			totalBytes += task.totalBytes();
			downloadedBytes += task.downloadedBytes();
		}
		if (totalBytes == 0)
			return 0;
		return downloadedBytes / totalBytes;
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
