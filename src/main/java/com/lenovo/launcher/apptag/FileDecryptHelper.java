package com.lenovo.launcher.apptag;

import com.lenovo.launcher.customui.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileDecryptHelper {
	private static FileDecryptHelper instance = new FileDecryptHelper();

	private static final int replaceCount = 1000;
	private static final int MAGIC = 20121022;

	private FileDecryptHelper() {
	}

	public static FileDecryptHelper getInstance() {
		return instance;
	}

	/**
	 * Restores the file in place: the first 1000 bytes are XORed back and the last 1000 bytes are
	 * cut off, so the file must hold at least replaceCount bytes.
	 */
	private boolean removeTailAndReplaceHead(String srcPath) {
		boolean ret = true;
		FileChannel fc = null;
		MappedByteBuffer buf = null;
		try {
			File src = new File(srcPath);
			if(src.exists() && src.isFile()) {
				RandomAccessFile raf = new RandomAccessFile(srcPath, "rw");
		        fc = raf.getChannel();
		        // The head must be mapped before truncating, because the mapping covers offsets
		        // 0..replaceCount of the file as it is at that moment.
		        buf = fc.map(FileChannel.MapMode.READ_WRITE, 0, replaceCount);
		        fc.truncate(fc.size() - replaceCount);
		        byte[] arr = new byte[replaceCount];
		        for(int i=0;i < replaceCount;i++) {
		    		byte b = buf.get(i);
		    		// Only the low 8 bits of MAGIC affect the byte, since the result is cast back
		    		// to byte.
		    		b = (byte)(b ^ MAGIC);
		    		buf.put(i, b);
		    		arr[i] = b;
		    	}
		        // Forces the changed head to disk before unCompress reopens the file with a
		        // stream.
		        buf.force();
		        buf.clear();
		        fc.close();
			}
			return ret;
		} catch (FileNotFoundException ex) {
			ret = false;
			ex.printStackTrace();
		} catch (IOException ex) {
			ret = false;
			ex.printStackTrace();
			if (buf != null) {
				buf.force();
				buf.clear();
			}
			if (fc != null) {
				try {
					fc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Extracts every file entry under destPath. It returns false on any exception, and files
	 * written before the failure stay where they are.
	 */
	public boolean unCompress(String srcPath, String destPath) {
		boolean result = true;
		FileInputStream fileInput = null;	
		BufferedInputStream binput = null;
		ZipInputStream zinput = null;
		BufferedOutputStream bOutput = null;
	    try {
	        fileInput = new FileInputStream(srcPath);
	        binput = new BufferedInputStream(fileInput);
	        zinput = new ZipInputStream(binput);
	        // The canonical root ends in a separator, so a sibling directory whose name merely
	        // starts with the same prefix does not pass the check.
	        String destRoot = new File(destPath + File.separator).getCanonicalPath() + File.separator;
	        ZipEntry zEntry = null;
	        while((zEntry = zinput.getNextEntry()) != null) {
	            byte[] buffer = new byte[2048];
	            String strEntry = zEntry.getName();
	            if (!zEntry.isDirectory()) {
	            	// Only file entries are written; directory entries are skipped, and a file's
	            	// folders are made before it is written.
	            	File f = new File(destPath + File.separator, strEntry);
	            	// reject entries that would be written outside the destination directory
	            	if (!f.getCanonicalPath().startsWith(destRoot)) {
	            		throw new IOException("Illegal zip entry: " + strEntry);
	            	}
	            	f.getParentFile().mkdirs();
	            	bOutput = new BufferedOutputStream(new FileOutputStream(f));
                    int length = 0;
                    while ((length = zinput.read(buffer)) != -1) {
                        bOutput.write(buffer, 0, length);
                    }
                    bOutput.flush();
                    bOutput.close();
                    bOutput = null;
	            }
	        }	        
	    } catch (Exception ex) {
	        result = false;
	        ex.printStackTrace();
	    } finally {
	        try {
	            if (bOutput != null) {
	                bOutput.close();
	            }
	            if (fileInput != null) {
                    fileInput.close();
                }
	            if (binput != null) {
                    binput.close();
                }
	            if (zinput != null) {
                    zinput.close();
                }
	        } catch (IOException ie) {
	            ie.printStackTrace();
	        }
	    }
	    return result;
	}
	/**
	 * Order matters: the zip is only readable after its head is restored. The source is deleted
	 * only when extraction succeeds, so a failed run leaves the already restored file in place.
	 */
	public void decrypt(String srcPath, String destPath) {
		if(removeTailAndReplaceHead(srcPath)) {
			Debug.R2.echo("Launcher.FileDecrypt---decrypt " + srcPath + " success");
			if(unCompress(srcPath, destPath)) {
				Debug.R2.echo("Launcher.FileDecrypt---unCompress from:" + srcPath + " to:"+ destPath + " success");
				File src = new File(srcPath);
				src.delete();
			} else {
				Debug.R2.echo("Launcher.FileDecrypt---unCompress from:" + srcPath + " to:"+ destPath + " failed!");
			}
			
		} else {
			Debug.R2.echo("Launcher.FileDecrypt---decrypt " + srcPath + " failed!");
		}
		
	}
}
