/*
 * Syncs this IDE's settings files and plugin list with a cloud store through a file client, and
 * keeps the cloud's bookkeeping in one metadata properties file. The in-memory copy of that
 * metadata is filled by readMetadata and edited by the cloud-set helpers. It reaches the cloud
 * only through writeMetadata, so the editing methods finish by calling it. recalculateInitStatus
 * goes from the login and acceptance checks through reading the metadata, filling the mirror
 * folder and registering a stream provider; the connect methods do similar work on a pooled thread
 * through runIO. The registered provider writes into the mirror and calls back editConfigFiles,
 * which uploads the file, while choices for this IDE alone live in PropertiesComponent.
 */
package com.intellij.cloudConfig;

import com.intellij.configurationStore.StateStorageManager;
import com.intellij.configurationStore.StoreUtil;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.plugins.PluginNode;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.idea.cloudConfig.CloudConfigClientUtil;
import com.intellij.idea.cloudConfig.ETagCloudConfigFileClient;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.State;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cloudconfig.Configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps this IDE's settings and plugin list in the cloud store of the user's account. The cloud holds each
 * synced settings file under the name the stream provider gives it, plus a metadata file; a local mirror of
 * the settings files lives in the system folder.
 */
public class CloudConfigManager {
  public static final Logger LOG = Logger.getInstance(CloudConfigManager.class);

  /** The version of the cloud's data that this code writes. */
  private static final int API_VERSION = 2;
  /**
   * Name of the metadata file in the cloud; deleteCloud deletes it after every other name.
   */
  private static final String METADATA = "cloudConfig.properties";
  private static final String VERSION = "version";
  /**
   * Metadata key for the comma-joined names of the settings files the cloud holds; upload adds or
   * drops a name, and downloadFiles fetches only the names listed here.
   */
  private static final String FILES = "files";
  /**
   * Metadata key for the ConfigList names that sync in no IDE.
   */
  private static final String DISABLED = "disabled";
  /**
   * Metadata key for plugin entries of the form id:enabled or id:disabled, built by
   * setCloudPlugins.
   */
  private static final String PLUGINS = "plugins";
  private static final String SKIPPED = "skipped";

  /**
   * Local flag set once a connect task succeeds; cleared by disconnect and by the
   * FileNotFoundException branch of recalculateInitStatus.
   */
  private static final String CONNECTED_KEY = "cloudConfig.connected";
  /**
   * Local flag set by disable; while it is set the constructor returns before any recalculation,
   * and recalculateInitStatus clears it.
   */
  private static final String HIDDEN_KEY = "cloudConfig.hidden";
  private static final String AUTO_UPDATE_KEY = "cloudConfig.autoUpdatePlugins";
  private static final String DISABLED_KEY = "cloudConfig.disabledLocally";
  private static final String SKIPPED_KEY = "cloudConfig.skippedLocally";
  /**
   * Local flag that limits the start notification to one showing across restarts.
   */
  private static final String NOTIFIED_KEY = "cloudConfig.startNotificationShown";

  private final StatusBarInfoManager myStatusBarManager;
  /** The cloud's metadata as last read or written. */
  private final Properties myMetadata = new Properties();
  /**
   * Volatile because pooled threads started by runIO and updateIO write it while other threads
   * read it through getStatusInfo.
   */
  private volatile StatusInfo myStatus = StatusInfo.DISABLED;
  /**
   * Message of the last exception passed to setIOError; nothing here clears it, so it outlives
   * later status changes.
   */
  private volatile String myErrorMessage;
  private volatile ETagCloudConfigFileClient myClient = createClient();
  /**
   * Non-null exactly while this manager's provider is registered with StateStorageManager.
   */
  private volatile CloudConfigStreamProvider myProvider;
  /**
   * Limits the data-update notification to one showing per manager instance.
   */
  private boolean myUpdateApiShown;

  public CloudConfigManager() {
    myStatusBarManager = ApplicationManager.getApplication().isUnitTestMode() ? StatusBarInfoManager.EMPTY : new StatusBarInfoManager();
    final PropertiesComponent properties = PropertiesComponent.getInstance();
    // A hidden sync keeps the initial DISABLED status and registers nothing until something calls
    // recalculateInitStatus.
    if (properties.getBoolean(HIDDEN_KEY)) return;

    recalculateInitStatus(null);
    // Offline, recalculateInitStatus registered no provider; with the exclusive registry flag, a
    // locally connected IDE still registers one over its existing mirror.
    if (myStatus == StatusInfo.OFFLINE && isExclusiveStreamProviderEnabled() && isLocalConnected()) {
      registerProvider();
    }
    if (myStatus.in(StatusInfo.JBA_NOT_CONNECTED, StatusInfo.JBA_THIS_NOT_CONNECTED) && !properties.getBoolean(NOTIFIED_KEY)) {
      // The flag is stored before the notification is scheduled, so later starts skip it.
      properties.setValue(NOTIFIED_KEY, true);
      ApplicationManager.getApplication().invokeLater(StatusBarInfoManager::showStartNotification);
    }
  }

  @NotNull
  public static CloudConfigManager getInstance() {
    return ApplicationManager.getApplication().getService(CloudConfigManager.class);
  }

  public static boolean isExclusiveStreamProviderEnabled() {
    return Registry.get("cloudConfig.exclusive.stream.provider").asBoolean();
  }

  @NotNull
  public StatusInfo getStatusInfo() {
    return myStatus;
  }

  @Nullable
  public String getErrorMessage() {
    return myErrorMessage;
  }

  public boolean isLocalConnected() {
    return PropertiesComponent.getInstance().getBoolean(CONNECTED_KEY);
  }

  public boolean isConnectedState() {
    // Tracks provider registration rather than the stored flag: offline without the exclusive
    // provider, isLocalConnected can be true while this is false.
    return myProvider != null;
  }

  public boolean isOfflineWithJBA() {
    // OFFLINE with a non-blank login, the state recalculateInitStatus reaches when the client
    // throws a connect or unknown-host error.
    return myStatus == StatusInfo.OFFLINE && !StringUtil.isEmptyOrSpaces(CloudConfigClientUtil.getUserLogin());
  }

  public void recalculateInitStatus(@Nullable Project project) {
    // Clearing the hidden flag here means the next constructor recalculates instead of staying
    // DISABLED.
    PropertiesComponent.getInstance().setValue(HIDDEN_KEY, false);
    // The checks run in order (login, acceptance, cloud metadata, local flag); the first one that
    // fails sets the status and stops.
    if (StringUtil.isEmptyOrSpaces(CloudConfigClientUtil.getUserLogin())) {
      setStatus(StatusInfo.JBA_NOT_FOUND);
      return;
    }
    if (!CloudConfigClientUtil.isUserAccepted()) {
      setStatus(StatusInfo.JBA_NOT_ACCEPTED);
      return;
    }
    try {
      // Dropping the tags makes the reads below fetch content, instead of answering null for data
      // unchanged since an earlier read.
      myClient.clearTags();
      readMetadata();
      // The metadata is read even for an unconnected IDE, so the settings and plugin queries have
      // data before connecting.
      if (!isLocalConnected()) {
        setStatus(StatusInfo.JBA_THIS_NOT_CONNECTED);
        return;
      }
      // Downloading before registering lets the new provider start over a mirror that holds the
      // cloud's current files.
      downloadFiles();
      registerProvider();
      // Unskipped plugin changes are applied only with auto-update on; otherwise they wait for
      // executePlugins.
      if (isAutoUpdatePlugins()) applyPendingPlugins();
      setStatus(StatusInfo.JBA_CONNECTED);
      if (hasUpdateApi() && !myUpdateApiShown) {
        myUpdateApiShown = true;
        ApplicationManager.getApplication().invokeLater(StatusBarInfoManager::showUpdateApiNotification);
      }
    }
    catch (ConnectException | UnknownHostException e) {
      // Network failures leave the provider and the connected flag as they were.
      setStatus(StatusInfo.OFFLINE);
    }
    catch (FileNotFoundException e) {
      // A missing cloud file, as when the metadata is gone, means the cloud holds no data, so this
      // IDE is unregistered and marked not connected.
      unregisterProvider();
      setLocalConnected(false);
      setStatus(StatusInfo.JBA_NOT_CONNECTED);
    }
    catch (IOException e) {
      // Any other IO failure keeps the provider and the flags, and shows JBA_IO_ERROR with its
      // message.
      setIOError(e);
    }
  }

  /**
   * Makes this IDE's settings and plugins the cloud's, then connects.
   */
  public void connectFirstInstance(boolean replaceRemote, @NotNull Runnable onSuccess) {
    runIO(() -> {
      // With replaceRemote the old cloud files and metadata go first; without it the old files
      // stay, but the new metadata lists only what this IDE uploads.
      if (replaceRemote) deleteCloud();
      // The mirror is wiped so that no file from an earlier connection stays in it.
      FileUtil.delete(getConfigDir());
      // The metadata starts over, so earlier cloud-wide disabled groups and skipped plugins are
      // dropped.
      myMetadata.clear();
      myMetadata.setProperty(VERSION, String.valueOf(API_VERSION));
      final Map<String, Boolean> plugins = new LinkedHashMap<>();
      for (IdeaPluginDescriptor plugin : getLocalPlugins().values()) {
        plugins.put(getId(plugin), plugin.isEnabled());
      }
      setCloudPlugins(plugins);
      writeMetadata();
      // The provider must exist before uploadLocalSettings, which writes through myProvider.
      registerProvider();
      // Each write lands in the mirror and comes back through editConfigFiles, which uploads it
      // and rewrites the metadata.
      uploadLocalSettings();
      // Set last, so a failure above leaves this IDE not connected while runIO reports the error.
      setLocalConnected(true);
    }, onSuccess);
  }

  /**
   * Connects this IDE to the settings already in the cloud.
   */
  public void connectThisInstance(boolean downloadSettings, boolean uploadPlugins, @NotNull Runnable onSuccess) {
    runIO(() -> {
      readMetadata();
      // Without downloadSettings the mirror keeps whatever files it already had.
      if (downloadSettings) downloadFiles();
      if (uploadPlugins) {
        // The cloud's state wins for plugins on both lists, and only plugins the cloud lacks are
        // added. Example: cloud {a:enabled}, with a disabled and b enabled here, gives {a:enabled,
        // b:enabled}.
        final Map<String, Boolean> plugins = getCloudPlugins();
        for (IdeaPluginDescriptor plugin : getLocalPlugins().values()) {
          plugins.putIfAbsent(getId(plugin), plugin.isEnabled());
        }
        setCloudPlugins(plugins);
        // The metadata is written only on this branch, since nothing else in it changed.
        writeMetadata();
      }
      registerProvider();
      setLocalConnected(true);
      if (isAutoUpdatePlugins()) applyPendingPlugins();
    }, onSuccess);
  }

  public void disconnect(boolean removeData, boolean copySettingsBack) {
    // Settings are copied back first, while the mirror still holds them and before any cloud
    // deletion.
    try {
      // copy wraps IOException in UncheckedIOException, which is caught below.
      if (copySettingsBack) copySettingsBack();
      unregisterProvider();
      // Only the cloud is cleared; the mirror folder stays.
      if (removeData) deleteCloud();
    }
    catch (IOException | UncheckedIOException e) {
      // On failure the connected flag stays set and the status shows the error, though the
      // provider may already be gone.
      setIOError(e);
      return;
    }
    setLocalConnected(false);
    // With removeData the cloud is empty, so this IDE reports JBA_NOT_CONNECTED as it would for a
    // fresh cloud; otherwise the data stays for other IDEs.
    setStatus(removeData ? StatusInfo.JBA_NOT_CONNECTED : StatusInfo.JBA_THIS_NOT_CONNECTED);
  }

  /**
   * Called by the stream provider after it changed the mirror's file: the cloud follows.
   */
  public void editConfigFiles(@NotNull String name) {
    try {
      // upload changes only the in-memory file list, so the metadata write that follows is what
      // records it; both run on every call, even when the list did not change.
      upload(name);
      writeMetadata();
    }
    catch (IOException e) {
      setIOError(e);
    }
  }

  /**
   * Recalculates in the background, then runs {@code run} on the EDT if this IDE is connected.
   */
  public void updateIO(@NotNull Runnable run) {
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      recalculateInitStatus(null);
      // The stored flag, not the status, gates run: after an IO error during recalculation, a
      // connected IDE still runs it.
      if (isLocalConnected()) ApplicationManager.getApplication().invokeLater(run);
    });
  }

  public void updateClient() {
    // The new client picks up a changed cloudConfig.local.path property.
    myClient = createClient();
    recalculateInitStatus(null);
  }

  public void disable() {
    // The flag is persisted, so later starts also stay DISABLED until recalculateInitStatus clears
    // it.
    PropertiesComponent.getInstance().setValue(HIDDEN_KEY, true);
    setStatus(StatusInfo.DISABLED);
  }

  /**
   * The settings classes that sync: the groups enabled here, then every appender's classes.
   */
  @NotNull
  public List<Class<?>> getAllClasses() {
    final List<Class<?>> result = new ArrayList<>();
    for (ConfigState state : getSelfSettings()) {
      // Disable and DisableLocally both keep a group's class out.
      if (state.type == ConfigState.Type.Enable) result.add(state.info.configClass);
    }
    // Appender classes are added without checking the disabled sets or duplicates.
    for (CloudConfigAppender appender : CloudConfigAppender.EP_NAME.getExtensionList()) {
      for (Class<?> storageClass : appender.appendClassesToStream()) {
        result.add(storageClass);
      }
    }
    return result;
  }

  @NotNull
  public List<ConfigState> getSelfSettings() {
    final Set<String> everywhere = getCloudSet(DISABLED);
    final Set<String> here = getLocalSet(DISABLED_KEY);
    final List<ConfigState> result = new ArrayList<>();
    for (ConfigList config : ConfigList.values()) {
      // The cloud's Disable wins over the local choice, so a group in both sets reads Disable. The
      // result follows ConfigList order, so each index equals the ordinal.
      final ConfigState.Type type = everywhere.contains(config.name()) ? ConfigState.Type.Disable :
                                    here.contains(config.name()) ? ConfigState.Type.DisableLocally :
                                    ConfigState.Type.Enable;
      result.add(new ConfigState(config, type));
    }
    return result;
  }

  /**
   * Disable is kept in the cloud for every IDE, DisableLocally here only.
   */
  public void editStates(@NotNull List<Pair<ConfigState, ConfigState.Type>> states) {
    final Set<String> everywhere = getCloudSet(DISABLED);
    final Set<String> here = getLocalSet(DISABLED_KEY);
    for (Pair<ConfigState, ConfigState.Type> pair : states) {
      final String name = pair.first.info.name();
      // Removing from both sets first leaves each group in at most one of them; Enable leaves it
      // in neither.
      everywhere.remove(name);
      here.remove(name);
      if (pair.second == ConfigState.Type.Disable) everywhere.add(name);
      else if (pair.second == ConfigState.Type.DisableLocally) here.add(name);
    }
    // The local set is saved at once, while the cloud set reaches the cloud only if writeMetadata
    // succeeds.
    setLocalSet(DISABLED_KEY, here);
    setCloudSet(DISABLED, everywhere);
    try {
      writeMetadata();
    }
    catch (IOException e) {
      setIOError(e);
      return;
    }
    // The provider is replaced only after the metadata write has succeeded.
    registerProvider();
  }

  /**
   * Plugins in the cloud and not here (Install), and here and not in the cloud (Uninstall).
   */
  @NotNull
  public List<PluginState> getInstalledUninstalledPlugins() {
    final Map<String, IdeaPluginDescriptor> local = getLocalPlugins();
    final Map<String, Boolean> cloud = getCloudPlugins();
    final List<PluginState> result = new ArrayList<>();
    for (String id : cloud.keySet()) {
      // With no local descriptor, a PluginNode built from the id stands in for the plugin. Install
      // rows come first in cloud order, then Uninstall rows in local order.
      if (!local.containsKey(id)) result.add(createState(new PluginNode(PluginId.getId(id)), PluginState.Type.Install));
    }
    for (Map.Entry<String, IdeaPluginDescriptor> entry : local.entrySet()) {
      if (!cloud.containsKey(entry.getKey())) result.add(createState(entry.getValue(), PluginState.Type.Uninstall));
    }
    return result;
  }

  /**
   * Plugins both here and in the cloud, enabled in one and disabled in the other.
   */
  @NotNull
  public List<PluginState> getEnabledDisabledPlugins() {
    final Map<String, Boolean> cloud = getCloudPlugins();
    final List<PluginState> result = new ArrayList<>();
    for (Map.Entry<String, IdeaPluginDescriptor> entry : getLocalPlugins().entrySet()) {
      final Boolean enabled = cloud.get(entry.getKey());
      // enabled is unboxed against the primitive, so values are compared; a plugin the cloud lacks
      // (null) is left to getInstalledUninstalledPlugins.
      if (enabled != null && enabled != entry.getValue().isEnabled()) {
        result.add(createState(entry.getValue(), enabled ? PluginState.Type.Enable : PluginState.Type.Disable));
      }
    }
    return result;
  }

  public boolean hasPluginsUpdate() {
    for (PluginState state : getPluginStates()) {
      // Skipped changes do not count here, while hasPluginsAnyUpdate counts them.
      if (!state.skip) return true;
    }
    return false;
  }

  public boolean hasPluginsAnyUpdate() {
    return !getPluginStates().isEmpty();
  }

  public void executePlugins(@NotNull List<Pair<PluginState, PluginState.Operation>> operations) {
    // All three are copies, and changes reach storage only in the block after the loop.
    final Set<String> skippedHere = getLocalSet(SKIPPED_KEY);
    final Set<String> skippedEverywhere = getCloudSet(SKIPPED);
    final Map<String, Boolean> cloud = getCloudPlugins();
    try {
      for (Pair<PluginState, PluginState.Operation> pair : operations) {
        final PluginState state = pair.first;
        final String id = getId(state.plugin);
        switch (pair.second) {
          case Auto:
            // Auto makes this IDE follow the cloud and clears any skip for the plugin.
            apply(state, cloud);
            skippedHere.remove(id);
            skippedEverywhere.remove(id);
            break;
          case Revert:
            // Revert makes the cloud follow this IDE: a cloud-only plugin leaves the cloud list,
            // and any other row gets this IDE's enabled state, so an Uninstall row puts the local
            // plugin into the cloud.
            if (state.type == PluginState.Type.Install) cloud.remove(id);
            else cloud.put(id, state.plugin.isEnabled());
            break;
          case SkipLocally:
            // A skip sits in at most one of the two sets.
            skippedEverywhere.remove(id);
            skippedHere.add(id);
            break;
          case SkipEverywhere:
            skippedHere.remove(id);
            skippedEverywhere.add(id);
            break;
        }
      }
      // If apply throws partway, plugins already changed stay changed, but no skip or cloud edit
      // is saved.
      setLocalSet(SKIPPED_KEY, skippedHere);
      setCloudSet(SKIPPED, skippedEverywhere);
      setCloudPlugins(cloud);
      writeMetadata();
    }
    catch (IOException e) {
      setIOError(e);
      return;
    }
    updateWidget();
  }

  public boolean isAutoUpdatePlugins() {
    return PropertiesComponent.getInstance().getBoolean(AUTO_UPDATE_KEY);
  }

  /**
   * Turned on while connected, it applies the pending plugin changes at once.
   */
  public void setAutoUpdatePlugins(boolean value) {
    PropertiesComponent.getInstance().setValue(AUTO_UPDATE_KEY, value);
    // The value is stored even when not connected; pending changes then wait for
    // recalculateInitStatus or connectThisInstance.
    if (!value || myStatus != StatusInfo.JBA_CONNECTED) return;
    try {
      applyPendingPlugins();
    }
    catch (IOException e) {
      setIOError(e);
      return;
    }
    updateWidget();
  }

  /**
   * True when the cloud's data was written by an older version of this code.
   */
  public boolean hasUpdateApi() {
    // Metadata that is empty (never read, or just cleared) reports no update. A missing version
    // counts as 1, so version=1 or no version gives 1 < 2, which is true.
    return !myMetadata.isEmpty() && Integer.parseInt(myMetadata.getProperty(VERSION, "1")) < API_VERSION;
  }

  public void doUpdateApi() {
    runIO(() -> {
      // The version is raised before the uploads; if one fails, the cloud keeps the old version
      // while hasUpdateApi already reads false in memory.
      myMetadata.setProperty(VERSION, String.valueOf(API_VERSION));
      for (String name : getCloudSet(FILES)) {
        // upload re-sends each listed file from the mirror and drops from the list any file the
        // mirror lacks.
        upload(name);
      }
      writeMetadata();
    }, EmptyRunnable.INSTANCE);
  }

  /**
   * Lets task lambdas throw IOException, which a Runnable cannot.
   */
  private interface IOTask {
    void run() throws IOException;
  }

  /**
   * Runs the task in the background under JBA_IO_OPERATION; when nothing failed, connected and then
   * {@code onSuccess} on the EDT.
   */
  private void runIO(@NotNull IOTask task, @NotNull Runnable onSuccess) {
    setStatus(StatusInfo.JBA_IO_OPERATION);
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        task.run();
      }
      catch (IOException | UncheckedIOException e) {
        setIOError(e);
      }
      // setIOError has switched the status to JBA_IO_ERROR, so a failure skips both the connected
      // status and onSuccess.
      if (myStatus == StatusInfo.JBA_IO_OPERATION) {
        setStatus(StatusInfo.JBA_CONNECTED);
        ApplicationManager.getApplication().invokeLater(onSuccess);
      }
    });
  }

  private void setStatus(@NotNull StatusInfo status) {
    myStatus = status;
    updateWidget();
  }

  private void setIOError(@NotNull Exception e) {
    LOG.warn("cloud config IO error", e);
    myErrorMessage = e.getMessage();
    setStatus(StatusInfo.JBA_IO_ERROR);
  }

  private void updateWidget() {
    // The widget is updated on the EDT, whatever thread changed the status.
    ApplicationManager.getApplication().invokeLater(() -> myStatusBarManager.update(true));
  }

  private void setLocalConnected(boolean value) {
    PropertiesComponent.getInstance().setValue(CONNECTED_KEY, value);
  }

  @NotNull
  private static ETagCloudConfigFileClient createClient() {
    // The property is read on each call, so changing it takes effect only through updateClient; a
    // non-blank path selects LocalCloudConfigFileClient over that folder instead of the default
    // Configuration.
    final String localPath = System.getProperty("cloudConfig.local.path");
    return StringUtil.isEmptyOrSpaces(localPath) ? new ETagCloudConfigFileClient(new Configuration())
                                                 : new LocalCloudConfigFileClient(new File(localPath));
  }

  /** The local mirror of the cloud's settings files. */
  @NotNull
  private static File getConfigDir() {
    return new File(PathManager.getSystemPath(), "cloudConfig");
  }

  private void registerProvider() {
    // Unregistering first keeps at most one such provider registered.
    unregisterProvider();
    myProvider = new CloudConfigStreamProvider(getConfigDir().toPath(), this);
    StateStorageManager.getInstance().addStreamProvider(myProvider);
  }

  private void unregisterProvider() {
    if (myProvider == null) return;
    // Removal is by class, so any CloudConfigStreamProvider the storage manager holds is dropped.
    StateStorageManager.getInstance().removeStreamProvider(CloudConfigStreamProvider.class);
    myProvider = null;
  }

  private void readMetadata() throws IOException {
    final InputStream input = myClient.read(METADATA);
    // null: unchanged since the last read
    if (input == null) return;
    // The metadata is loaded into a fresh Properties first, so a failed load leaves myMetadata as
    // it was.
    final Properties metadata = new Properties();
    try (input) {
      metadata.load(input);
    }
    // The cloud's copy replaces the in-memory one wholly, dropping any keys it lacks.
    myMetadata.clear();
    myMetadata.putAll(metadata);
  }

  private void writeMetadata() throws IOException {
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    myMetadata.store(output, null);
    myClient.write(METADATA, new ByteArrayInputStream(output.toByteArray()));
  }

  /** Copies the cloud's listed files into the mirror; a file the client answers null for is there already. */
  private void downloadFiles() throws IOException {
    for (String name : getCloudSet(FILES)) {
      final InputStream input;
      // A listed file that is missing in the cloud is skipped instead of aborting the download.
      try {
        input = myClient.read(name);
      }
      catch (FileNotFoundException e) {
        continue;
      }
      if (input == null) continue;
      try (input) {
        // Names with '/' (scheme files) need their folders created; mirror files the cloud no
        // longer lists are left in place.
        final Path target = getConfigDir().toPath().resolve(name);
        Files.createDirectories(target.getParent());
        Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /** Sends the mirror's file to the cloud, or deletes it there when the mirror has none. */
  private void upload(@NotNull String name) throws IOException {
    final Set<String> files = getCloudSet(FILES);
    final File file = new File(getConfigDir(), name);
    // Without a regular file in the mirror, the name is treated as deleted.
    if (file.isFile()) {
      try (InputStream input = new FileInputStream(file)) {
        myClient.write(name, input);
      }
      files.add(name);
    }
    else {
      myClient.delete(name);
      files.remove(name);
    }
    // Only memory changes here, so callers must run writeMetadata.
    setCloudSet(FILES, files);
  }

  private void deleteCloud() throws IOException {
    final Set<String> names = new LinkedHashSet<>(myClient.list(METADATA));
    // Example: keymaps/Mine.xml adds keymaps, and editor.xml adds itself.
    for (String file : getCloudSet(FILES)) {
      // a scheme file's folder goes as a whole
      names.add(file.split("/")[0]);
    }
    // The metadata name is held back and deleted last, after all the other deletes have succeeded.
    names.remove(METADATA);
    for (String name : names) {
      myClient.delete(name);
    }
    myClient.delete(METADATA);
    myMetadata.clear();
  }

  /** Writes each synced file of the local config through the provider, which uploads it. */
  private void uploadLocalSettings() throws IOException {
    final File configPath = new File(PathManager.getConfigPath());
    for (Class<?> storageClass : getAllClasses()) {
      final State state = StoreUtil.getStateSpec(storageClass);
      final String spec = StoreUtil.getDefaultStoragePathSpec(state);
      final File file = new File(configPath, "options/" + spec);
      // myProvider must already be registered, as connectFirstInstance does before calling this.
      if (file.isFile()) myProvider.write(spec, Files.readAllBytes(file.toPath()), RoamingType.DEFAULT);

      final String schemeDir = state.additionalExportDirectory();
      // listFiles gives null for a missing folder and lists only direct regular files, so
      // subfolders are not uploaded.
      final File[] schemes = schemeDir.isEmpty() ? null : new File(configPath, schemeDir).listFiles(File::isFile);
      if (schemes == null) continue;
      for (File scheme : schemes) {
        myProvider.write(schemeDir + "/" + scheme.getName(), Files.readAllBytes(scheme.toPath()), RoamingType.DEFAULT);
      }
    }
  }

  /** Reads each synced file through a provider into the local config. */
  private void copySettingsBack() {
    // A separate provider over the mirror, not registered with the storage manager, so this works
    // in disconnect before unregisterProvider runs.
    final CloudConfigStreamProvider provider = new CloudConfigStreamProvider(getConfigDir().toPath(), this);
    final File configPath = new File(PathManager.getConfigPath());
    for (Class<?> storageClass : getAllClasses()) {
      final State state = StoreUtil.getStateSpec(storageClass);
      final String spec = StoreUtil.getDefaultStoragePathSpec(state);
      provider.read(spec, RoamingType.DEFAULT, input -> {
        // Null means the provider has no such file, and the local file is left as it is.
        if (input != null) copy(input, new File(configPath, "options/" + spec));
        return Unit.INSTANCE;
      });

      final String schemeDir = state.additionalExportDirectory();
      if (schemeDir.isEmpty()) continue;
      provider.processChildren(schemeDir, RoamingType.DEFAULT, name -> true, (name, input, readOnly) -> {
        copy(input, new File(configPath, schemeDir + "/" + name));
        return true;
      });
    }
  }

  /**
   * Throws unchecked so that the provider callbacks in copySettingsBack can propagate it;
   * disconnect catches it.
   */
  private static void copy(@NotNull InputStream input, @NotNull File target) {
    try {
      FileUtil.createParentDirs(target);
      Files.copy(input, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @NotNull
  private static String getId(@NotNull IdeaPluginDescriptor plugin) {
    return plugin.getPluginId().getIdString();
  }

  /** This IDE's plugins by id. */
  @NotNull
  private static Map<String, IdeaPluginDescriptor> getLocalPlugins() {
    // A later descriptor with the same id replaces an earlier one; the order follows
    // PluginManagerCore.getPlugins.
    final Map<String, IdeaPluginDescriptor> result = new LinkedHashMap<>();
    for (IdeaPluginDescriptor plugin : PluginManagerCore.getPlugins()) {
      result.put(getId(plugin), plugin);
    }
    return result;
  }

  /** The cloud's plugins by id, each with whether it is enabled. */
  @NotNull
  private Map<String, Boolean> getCloudPlugins() {
    final Map<String, Boolean> result = new LinkedHashMap<>();
    for (String entry : getCloudSet(PLUGINS)) {
      // lastIndexOf keeps ids with colons whole: org.a:b:disabled gives id org.a:b and false.
      // Anything but enabled counts as disabled.
      final int colon = entry.lastIndexOf(':');
      result.put(entry.substring(0, colon), "enabled".equals(entry.substring(colon + 1)));
    }
    return result;
  }

  private void setCloudPlugins(@NotNull Map<String, Boolean> plugins) {
    final Set<String> entries = new LinkedHashSet<>();
    // Example: {markdown=true} becomes markdown:enabled.
    plugins.forEach((id, enabled) -> entries.add(id + ":" + (enabled ? "enabled" : "disabled")));
    setCloudSet(PLUGINS, entries);
  }

  @NotNull
  private List<PluginState> getPluginStates() {
    final List<PluginState> result = new ArrayList<>(getInstalledUninstalledPlugins());
    result.addAll(getEnabledDisabledPlugins());
    return result;
  }

  @NotNull
  private PluginState createState(@NotNull IdeaPluginDescriptor plugin, @NotNull PluginState.Type type) {
    final String id = getId(plugin);
    // A local skip also counts as skip, while the cloud's SKIPPED set affects only skip.
    final boolean local = getLocalSet(SKIPPED_KEY).contains(id);
    return new PluginState(plugin, type, local || getCloudSet(SKIPPED).contains(id), local);
  }

  private void applyPendingPlugins() throws IOException {
    final Map<String, Boolean> cloud = getCloudPlugins();
    for (PluginState state : getPluginStates()) {
      // Skipped changes stay pending, and nothing here writes the metadata.
      if (!state.skip) apply(state, cloud);
    }
  }

  /** Makes the plugin's change here, through the host's plugin manager. */
  private static void apply(@NotNull PluginState state, @NotNull Map<String, Boolean> cloud) throws IOException {
    final PluginId id = state.plugin.getPluginId();
    switch (state.type) {
      case Install:
        PluginManagerCore.installPlugin(id);
        // The plugin is installed, then disabled only when the cloud lists it as disabled; a
        // missing entry gives null, which is not FALSE.
        if (Boolean.FALSE.equals(cloud.get(id.getIdString()))) PluginManagerCore.disablePlugin(id);
        break;
      case Uninstall:
        PluginManagerCore.uninstallPlugin(id);
        break;
      case Enable:
        PluginManagerCore.enablePlugin(id);
        break;
      case Disable:
        PluginManagerCore.disablePlugin(id);
        break;
    }
  }

  @NotNull
  private Set<String> getCloudSet(@NotNull String key) {
    // Returns a new set on each call, so edits reach the metadata only through setCloudSet.
    return split(myMetadata.getProperty(key));
  }

  private void setCloudSet(@NotNull String key, @NotNull Set<String> values) {
    myMetadata.setProperty(key, String.join(",", values));
  }

  @NotNull
  private static Set<String> getLocalSet(@NotNull String key) {
    return split(PropertiesComponent.getInstance().getValue(key));
  }

  private static void setLocalSet(@NotNull String key, @NotNull Set<String> values) {
    PropertiesComponent.getInstance().setValue(key, String.join(",", values));
  }

  @NotNull
  private static Set<String> split(@Nullable String value) {
    final Set<String> result = new LinkedHashSet<>();
    if (value == null) return result;
    // Empty items are dropped and duplicates collapse, so a,,b,a gives {a, b}; null gives an empty
    // set.
    for (String item : value.split(",")) {
      if (!item.isEmpty()) result.add(item);
    }
    return result;
  }
}
