package com.dravanix.client.swing.util;

import com.dravanix.client.swing.icon.FontAwesomeUtil;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import jiconfont.IconCode;
import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Class to provide resources for the dravanix client swing frontend
 *
 */
@Log4j2
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class SwingResourceManager {

	/**
	 * EXE shares the glyph of UNKNOWN, and PS shares the glyph of PDF.
	 */
	public static final IconCode EXE = FontAwesome.FILE_O; 
	private static final IconCode UNKNOWN = FontAwesome.FILE_O; 
	private static final IconCode IMAGE = FontAwesome.FILE_IMAGE_O;
	private static final IconCode MUSIC = FontAwesome.FILE_AUDIO_O;
	private static final IconCode ZIP = FontAwesome.FILE_ARCHIVE_O;
	private static final IconCode TXT = FontAwesome.FILE_TEXT_O;
	private static final IconCode MOVIE = FontAwesome.FILE_VIDEO_O;
	private static final IconCode SPREADSHEET = FontAwesome.FILE_EXCEL_O; 
	private static final IconCode DOC = FontAwesome.FILE_WORD_O; 
	private static final IconCode PDF = FontAwesome.FILE_PDF_O; 
	private static final IconCode PS = FontAwesome.FILE_PDF_O; 
	private static final IconCode PRESENTATION = FontAwesome.FILE_POWERPOINT_O;

	private static final String UNKNOWN_STRING = "unknown"; 
	
	/**
	 * Shared cache of loaded images by lookup key. Only successful loads are stored, so a missing
	 * image is looked up again on every call.
	 */
	private static Map<String, Image> mClassImageMap = new ConcurrentHashMap<String, Image>();

	private static Map<String,IconCode> extensionMapping;
	
	/**
	 * Reads the whole stream into memory. Toolkit images decode lazily, and ImageIcon waits for
	 * the data when wrapping them.
	 */
	private static Image getImage(InputStream inStream) {
		Image image = null;
		byte[] data = getBytes(inStream);
		if (data != null) {
			image = Toolkit.getDefaultToolkit().createImage(data);			
		} else {
			log.debug("No content found for given input stream. No image will be loaded.");
		}
		return image;
	}

	/**
	 * Method to return an image object of the given filename based on the given
	 * class
	 * 
	 * @param c
	 *            Class named to lookup the given filename in the classloader
	 * @param filename
	 *            Filename (or more like classpath) to the wanted image
	 * @return The given image (if found) or <code>null</code> on error.
	 */
	public static Image getImage(Class<?> c, String filename) {
		// The key keeps the filename as given, before any leading slash is stripped.
		String key = c.getName() + "|" + filename; //$NON-NLS-1$
		Image image = mClassImageMap.get(key);
		if (image == null) {
			// A leading slash means a lookup from the classpath root.
			// ClassLoader.getResourceAsStream expects no slash, while Class.getResourceAsStream
			// resolves a name without one relative to the class's package.
			if (filename.length() > 0 && filename.charAt(0) == '/') {
				filename = filename.substring(1);
				image = getImage(new BufferedInputStream(c.getClassLoader().getResourceAsStream(filename)));
			} else {
				image = getImage(c.getResourceAsStream(filename));
			}
			if (image != null) {
				mClassImageMap.put(key, image);
			}
		}
		return image;
	}

	/**
	 * Method to return an image object of the given filename based on
	 * a default section.
	 * 
	 * @param filename
	 *            Filename (or more like classpath) to the wanted image
	 * @return The given image (if found) or <code>null</code> on error.
	 */
	public static Image getImage(String filename) {
		return getImage("default", filename);
	}

	/**
	 * Method to return an image object of the given filename based on the given
	 * section
	 * 
	 * @param section
	 *            A character sequence to differ between different images
	 * @param filename
	 *            Filename (or more like classpath) named to lookup the given
	 *            filename in the classloader
	 * @return The given image (if found) or <code>null</code> on error.
	 */
	public static Image getImage(String section, String filename) {
		// Tries the file system first, then the classpath relative to this class. Only a
		// file-system hit is cached; a classpath result is loaded again on each call.
		String key = section + "|" + SwingResourceManager.class.getName() + "|" + filename; //$NON-NLS-1$
		Image image = mClassImageMap.get(key);
		if (image == null) {
			try(InputStream inStream = new FileInputStream(filename)) {
				image = getImage(inStream);
				if (image != null) {
					mClassImageMap.put(key, image);
				}
			} catch (IOException e) {
				// A missing file throws FileNotFoundException, which is an IOException, so it
				// falls through to the classpath lookup.
				log.debug("can not load image from image map with given section '{}' and given path '{}'",section,filename,e);
				image = null;
			}
			if (image == null) {
				log.debug("Trying loading it from classpath instead.");
				image = getImage(SwingResourceManager.class.getResourceAsStream(filename));
			}			
		}

		return image;
	}
	
	/**
	 * Method to return an icon object of the given filename based on
	 * the given class
	 * 
	 * @param c
	 *            Class named to lookup the given filename in the classloader
	 * @param filename
	 *            Filename (or more like classpath) to the wanted icon
	 * @return The given icon (if found) or <code>null</code> on error.
	 */
	public static ImageIcon getIcon(Class<?> c, String filename) {
		Image image = getImage(c, filename);
		return getIcon(image);
	}

	/**
	 * Method to return an icon object of the given filename based on
	 * this class.
	 * 
	 * @param filename
	 *            Filename (or more like classpath) to the wanted icon
	 * @return The given icon (if found) or <code>null</code> on error.
	 */
	public static ImageIcon getIcon(String filename) {
		// Relative names resolve against this class's package.
		return getIcon(SwingResourceManager.class, filename);
	}

	/**
	 * Method to return an icon object of the given filename based on the given
	 * section
	 * 
	 * @param section
	 *            A character sequence to differ between different images
	 * @param filename
	 *            Filename (or more like classpath) named to lookup the given
	 *            filename in the classloader
	 * @return The given icon (if found) or <code>null</code> on error.
	 */
	public static ImageIcon getIcon(String section, String filename) {
		Image image = getImage(section, filename);
		return getIcon(image);
	}

	/**
	 * Returns the given image as an {@link ImageIcon}
	 * @param image The image to return as an {@link ImageIcon}
	 * @return The {@link ImageIcon} object
	 */
	public static ImageIcon getIcon(Image image) {
		// This makes every getIcon variant return null when the image could not be loaded.
		if (image == null) {
			log.info("No image provided to create icon for");
			return null;
		}
		
		return new ImageIcon(image);
	}
	
	/**
	 * Returns an icon matching the file extension of the provided filename. 
	 * If no matching icon was found or an exception occurred
	 * during the detection of it an icon for an unknown filename is returned.
	 * @param filename Filename to search for a matching icon by file extension
	 * @return The found icon or a default icon of no match is found.
	 */
	public static Icon findIconByFilename(String filename) {
		// getExtension returns null for a null name, which maps to the unknown icon. The lookup is
		// case sensitive, so "PHOTO.PNG" also gets the unknown icon.
		String extension = null;
		try {
			extension = FilenameUtils.getExtension(filename);
		} catch(IllegalArgumentException e) {
			log.error("Exception occurred when checking extension for file '{}'. This likely happened due to an invalid filename.",filename);
		}
		return findIconByExtension(extension);
		
	}
	
	public static Icon findIconByExtension(String extension) {
		Map<String,IconCode> extensionMapping = getExtensionMapping();
		IconCode code = null;
		if (extension == null) {
			code = extensionMapping.get(UNKNOWN_STRING);
		} else {
			code = extensionMapping.get(extension);
			if (code == null) {
				code = extensionMapping.get(UNKNOWN_STRING);
			}
		}
		// A new 16-point icon is built on every call; nothing is cached here.
		return IconFontSwing.buildIcon(code,FontAwesomeUtil.FONT_SIZE_SMALL,FontAwesomeUtil.DRAVANIX_COLOR);
	}
	
	/**
	 * Any read failure is logged and returns null.
	 */
	private static byte[] getBytes(InputStream inStream){
		if (inStream == null) {
			log.warn("No inputstream is provided for given swing resource.");
			return null;
		}
		byte[] result = null;
		try (InputStream in = inStream) {
			result = IOUtils.toByteArray(in);
		} catch (Exception ex) {
			log.error("error creating ByteArrayOutputStream",ex);
		}		
		return result;
	}
	

	/**
	 * Method to create or return a static extension mapping map. This map contains a list of all file extensions
	 * and the corresponding icon representing.
	 * @return The created map
	 */
	private static synchronized Map<String,IconCode> getExtensionMapping() {
		if (extensionMapping != null) {
			return extensionMapping;
		}		
		
		extensionMapping = new ConcurrentHashMap<>();
		
		extensionMapping.put("png",IMAGE);
		extensionMapping.put("jpg",IMAGE);
		extensionMapping.put("jpeg",IMAGE);
		extensionMapping.put("gif",IMAGE);
		extensionMapping.put("tiff",IMAGE);
		extensionMapping.put("bmp",IMAGE);
		extensionMapping.put("emf",IMAGE);
		extensionMapping.put("tif",IMAGE);
		extensionMapping.put("ico",IMAGE);
		
		extensionMapping.put("mp3",MUSIC);
		extensionMapping.put("wav",MUSIC);
		extensionMapping.put("aif",MUSIC);
		
		extensionMapping.put("pdf",PDF);
		extensionMapping.put("ps",PS);
		
		extensionMapping.put("mpeg",MOVIE);
		extensionMapping.put("mov",MOVIE);
		extensionMapping.put("avi",MOVIE);
		extensionMapping.put("mkv",MOVIE);		
		
		extensionMapping.put("zip",ZIP);
		extensionMapping.put("gz",ZIP);
		extensionMapping.put("rar",ZIP);
		extensionMapping.put("7z",ZIP);
		extensionMapping.put("7zip",ZIP);
		extensionMapping.put("tar",ZIP);
		
		extensionMapping.put("xls",SPREADSHEET);
		extensionMapping.put("xlsx",SPREADSHEET);
		
		extensionMapping.put("doc",DOC);
		extensionMapping.put("docx",DOC);
		
		extensionMapping.put("ppt",PRESENTATION);
		extensionMapping.put("pptx",PRESENTATION);
		
		extensionMapping.put("txt",TXT);
		extensionMapping.put("log",TXT);
		extensionMapping.put("cfg",TXT);
		
		extensionMapping.put("exe",EXE);
		
		// Fallback entry, used when an extension is null or unmapped.
		extensionMapping.put(UNKNOWN_STRING,UNKNOWN);
				
		log.info("Created extension mapping for #{} extension",extensionMapping.size());
		return extensionMapping;
	}
	
}
