package com.dravanix.service;

import com.dravanix.model.IStaticFile;

import java.io.IOException;

import org.springframework.web.multipart.MultipartFile;

/**
 * Static files are addressed by name (logo, background, favicon), and save replaces an entry with
 * the same name, so each name maps to one file. This interface does not extend IService, so
 * IServiceFactory cannot supply it.
 */
public interface IStaticFileService {

    /**
     * Find a static file by the identifier name (logo, background or favicon)
     *
     * @param name The name of the static file to search for. Examples: logo, background or favicon
     * @return The {@link IStaticFile} as finding result, if there is any, otherwise null
     */
    IStaticFile getStaticFileByName(String name);

    /**
     * Deletes the saved file and the entry from the system for the given identifier name (logo, background, favicon)
     *
     * @param name Name of the static file to delete
     * @return null if no entity exists
     */
    IStaticFile deleteStaticFile(String name);

    /**
     * Store an uploaded file as {@link IStaticFile} in the system.
     *
     * @param multipartFile The multipart file to be saved
     * @return The saved {@link IStaticFile}
     * @throws IOException Thrown if the file can't be retrieved from the given parameter
     */
    IStaticFile createFromFile(MultipartFile multipartFile) throws IOException;

    /**
     * Saves the given static file and returns the saved result.
     * Will replace an existing static file with the same name.
     *
     * @param staticFile        The static file to be saved
     * @return the saved static file
     */
    IStaticFile save(IStaticFile staticFile);

}
