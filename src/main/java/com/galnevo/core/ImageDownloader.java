/*
 * Runs as an AsyncTask. doInBackground walks saveFiles and fetches each missing file through
 * Http.RequestStream into the cache directory with FileUtility.WriteToFile. It then decodes every
 * cached file into a Drawable and publishes the whole array once, on the UI thread, where
 * onProgressUpdate shows the first one. reqUrls and saveFiles are matched by index. The static
 * helpers read the same cache directory, so other code can check for an already downloaded file by
 * name and decode it.
 */
package com.galnevo.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.galnevo.application.ConvergeApplication;

import java.io.File;
import java.io.InputStream;

/**
 * Downloads images in the background into the application's cache directory, once per file name,
 * and publishes them as drawables in the order of the urls; a failed image is published as null.
 * With an ImageView the first image is shown in it.
 */
public class ImageDownloader<T> extends AsyncTask<Void, Drawable, T>
{
	private String[] reqUrls;
	private String[] saveFiles;
	private ImageView imageView = null;

	public ImageDownloader(String[] reqUrls, String[] saveFiles)
	{
		this.reqUrls = reqUrls;
		this.saveFiles = saveFiles;
	}

	public ImageDownloader(String reqUrl, String saveFile)
	{
		this(new String[] { reqUrl }, new String[] { saveFile });
	}

	public ImageDownloader(ImageView imageView, String reqUrl, String saveFile)
	{
		this(reqUrl, saveFile);
		this.imageView = imageView;
	}

	/**
	 * The last path segment of the url, e.g. "/images/menu1.png" gives "menu1.png"; "" for no url.
	 */
	public static String getFileNamefromUrl(String url)
	{
		if (url == null)
			return "";
		// A url without any '/' gives lastIndexOf -1, so the whole url is returned.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	private static File getCacheFile(String fileName)
	{
		return new File(ConvergeApplication.gInstance.getCacheDir(), fileName);
	}

	public static boolean isCached(String fileName)
	{
		// An empty name always counts as not cached, whatever the directory holds.
		return fileName.length() > 0 && getCacheFile(fileName).exists();
	}

	public static Bitmap getCacheBitmap(String fileName)
	{
		return BitmapFactory.decodeFile(getCacheFile(fileName).getAbsolutePath());
	}

	@Override
	protected T doInBackground(Void... params)
	{
		// Slots for skipped or failed files stay null, so indexes stay aligned with saveFiles.
		Drawable[] drawables = new Drawable[saveFiles.length];
		boolean bLoaded = false;

		// Cancelling stops before the next file; drawables already decoded are still published.
		for (int i = 0; i < saveFiles.length && !isCancelled(); i++)
		{
			String fileName = saveFiles[i];
			if (fileName == null || fileName.length() == 0)
				continue;

			File file = getCacheFile(fileName);
			try
			{
				if (!file.exists())
				{
					// reqUrls needs an entry at every index whose file is not yet cached; a cached
					// file never touches its url.
					InputStream inStream = Http.RequestStream(reqUrls[i]);
					try
					{
						// A broken download is not kept, so the next request tries again.
						if (!FileUtility.WriteToFile(inStream, file))
							file.delete();
					}
					finally
					{
						inStream.close();
					}
				}
				drawables[i] = Drawable.createFromPath(file.getAbsolutePath());
				bLoaded |= drawables[i] != null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Publishing only when something decoded means onProgressUpdate never receives an array
		// that is entirely null.
		if (bLoaded)
			publishProgress(drawables);

		// The task always finishes with null, whatever T is.
		return null;
	}

	@Override
	protected void onProgressUpdate(Drawable... values)
	{
		// Only the first slot is shown, so if the first file failed the view stays unchanged even
		// when later ones loaded.
		if (imageView != null && values[0] != null)
			imageView.setImageDrawable(values[0]);
	}
}
