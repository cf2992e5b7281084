package com.dravanix.util;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Where the client keeps its files. The client home (properties/, log/, tmp/) is the system property
 * {@value #CLIENT_HOME_PROPERTY} when set, else {@code <user.home>/.dravanix}. Both properties are read on every call,
 * and nothing is logged, because Log4j's own configuration asks for the log folder.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class HomeFolderUtil {

	public static final String CLIENT_HOME_PROPERTY = "dravanix.client.home";

	@Getter
	private static final HomeFolderUtil instance = new HomeFolderUtil();

	/** The user's home folder (system property user.home). */
	public File getUserHome() {
		return new File(System.getProperty("user.home"));
	}

	/** The folder below which the user's DRAVANIX folders (e.g. DRAVANIX-Workspace) are made: the user home. */
	public File getHomeFolder() {
		return getUserHome();
	}

	public Path getClientHomeFolder() {
		String clientHome = System.getProperty(CLIENT_HOME_PROPERTY);
		return clientHome != null ? Paths.get(clientHome) : getUserHome().toPath().resolve(".dravanix");
	}

	public Path getClientTmpDownloadFolder() {
		return getClientHomeFolder().resolve("tmp").resolve("download");
	}

	public Path getClientTmpUploadFolder() {
		return getClientHomeFolder().resolve("tmp").resolve("upload");
	}
}
