/*
 * Carries a file name, its extension and the raw bytes; all three start null.
 */
package selronor.randstad.com.selronor.classes;

public class CFileUploadInfo{
	public String FileName;
	public String FileExt;

	public byte[] Data;
}
