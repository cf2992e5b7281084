package com.dravanix.client.swing.progress;

import com.dravanix.config.manager.IConfigManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class DownloadStateManager implements IDownloadStateManager {

    private static final String PROPERTY_NAME_DOWNLOAD_STATES = "dravanix.client.downloads.list";

    private Map<String, DownloadState> states;

    private IConfigManager configManager;

    /**
     * Constructs the {@link DownloadStateManager} using a specific config manager to store the states.
     *
     * @param manager The config manager to load from and save states to.
     */
    public DownloadStateManager(IConfigManager manager)
    {
        super();

        this.configManager = manager;

        if(manager != null)
        {
            try
            {
                // Raw cast: a stored value that is not a Map throws here and is logged, while the
                // element types are never checked.
                states = (Map)configManager.findValue(PROPERTY_NAME_DOWNLOAD_STATES);
            }
            catch(ClassCastException ex)
            {
                log.warn("Unable to load download states from the configuration!", ex);
            }
        }
        else
        {
            log.warn("Unable to load download states: Property Manager was not assigned");
        }

        // Covers a missing manager, a failed load and an absent value, so states is never null
        // after construction.
        if(states == null)
        {
            states = new HashMap<>();
        }
    }

    /**
     * Adds or updates a download state in the list.
     *
     * @param uuid  The UUID that corresponds to the ticket of the download state.
     * @param state The download state to save in the list.
     */
    @Override
    public void addOrUpdateState(String uuid, DownloadState state)
    {
        states.put(uuid, state);

        // Every change writes the whole map back through the config manager.
        saveStates();
    }

    @Override
    public IDownloadState getState(String uuid)
    {
        return states.get(uuid);
    }

    @Override
    public void removeState(String uuid)
    {
        states.remove(uuid);

        saveStates();
    }

    /**
     * Saves the state list if possible.
     */
    private void saveStates()
    {
        if(configManager != null && states != null)
        {
            // Only a serializable map is persisted; any other loaded map type is kept in memory
            // only.
            if(Serializable.class.isAssignableFrom(states.getClass()))
            {
                configManager.saveValue(PROPERTY_NAME_DOWNLOAD_STATES, (Serializable)states);
            }
        }
    }
}
