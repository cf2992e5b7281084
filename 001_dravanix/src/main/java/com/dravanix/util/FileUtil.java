package com.dravanix.util;

import com.dravanix.info.IFileInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.io.FilenameUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class FileUtil {

	/** Characters no file name may hold on any of the supported systems (Windows being the strictest). */
	private static final Pattern FORBIDDEN_FILENAME_CHARS = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");

	/** E.g. 512 gives "512 B", 1536 gives "1.5 KB", 5242880 gives "5.0 MB" (units of 1024, decimal sign of the locale). */
	public static String bytesToString(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		int exponent = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
		return String.format("%.1f %cB", bytes / (double) (1L << (exponent * 10)), "KMGTPE".charAt(exponent - 1));
	}

	/** The name with each character that is forbidden in file names replaced by '_'. */
	public static String findFilenameAllowed(String filename) {
		return FORBIDDEN_FILENAME_CHARS.matcher(filename).replaceAll("_");
	}

	/** Size in bytes of the file, or of all files below the folder. */
	public static long calculateSize(Path path) throws IOException {
		return calculateSizeAndFileCount(path).getTotalSize();
	}

	/** Total size and number of the files at or below the path. */
	public static IFileInfo calculateSizeAndFileCount(Path path) throws IOException {
		long[] sizeAndCount = new long[2];
		Files.walkFileTree(path, new SimpleFileVisitor<>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) {
				sizeAndCount[0] += attributes.size();
				sizeAndCount[1]++;
				return FileVisitResult.CONTINUE;
			}
		});
		return new FileInfo(sizeAndCount[0], sizeAndCount[1]);
	}

	/** Creates the relative folder path below the base folder, with all missing parents; false if nothing was created. */
	public static boolean createFolders(String baseFolder, String relativePath) {
		return new File(baseFolder, relativePath).mkdirs();
	}

	/** The name, or if it is taken in the folder the first free "name (2).ext", "name (3).ext", ... */
	public static String findUniqueFileNameInFolder(Path folder, String filename) {
		String baseName = FilenameUtils.getBaseName(filename);
		String extension = FilenameUtils.getExtension(filename);
		String suffix = extension.isEmpty() ? "" : "." + extension;
		String candidate = filename;
		for (int i = 2; Files.exists(folder.resolve(candidate)); i++) {
			candidate = baseName + " (" + i + ")" + suffix;
		}
		return candidate;
	}

	/** Renames the file inside its folder and returns the renamed file; an existing target is only replaced when overwrite is set. */
	public static File renameFile(File file, String newName, boolean overwrite) throws IOException {
		Path target = file.toPath().resolveSibling(newName);
		if (overwrite) {
			Files.move(file.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
		} else {
			Files.move(file.toPath(), target);
		}
		return target.toFile();
	}

	/** Result of calculateSizeAndFileCount; its components are named as the IFileInfo getters they implement. */
	private record FileInfo(long getTotalSize, long getFileCount) implements IFileInfo {
	}
}
