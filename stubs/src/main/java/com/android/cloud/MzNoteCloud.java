/*
 * Stand-in for the cloud-drive plug-in that the app loads from <card>/MzNoteCloud/ (its
 * DexClassLoader finds this class on the app's own class path). Sign-in is not rebuilt: login
 * answers a token and a user name at once. The drive is a small working replacement: the folder
 * that the system property mznote.cloud.root names (a folder under java.io.tmpdir by default)
 * stands for the remote root, and every call does its work there and answers through the app's
 * callback interfaces with the codes the app tests (0 is success, -1 no authorization, -2 already
 * there, -5 not there, -6 create failed, -7 copy failed).
 */
package com.android.cloud;

import android.content.Context;

import com.android.mznote.cloud.Interface.IAuthorization;
import com.android.mznote.cloud.Interface.IDirectory;
import com.android.mznote.cloud.Interface.IDownloadListen;
import com.android.mznote.cloud.Interface.IQuota;
import com.android.mznote.cloud.Interface.IStateListen;
import com.android.mznote.cloud.Interface.IUploadListen;
import com.android.mznote.cloud.data.CloudFileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MzNoteCloud {
	/** Space the stand-in drive offers. */
	public static final long ALLOCATED = 2L << 30;
	private static String token;

	public static File root() {
		return new File(System.getProperty("mznote.cloud.root",
				new File(System.getProperty("java.io.tmpdir"), "mznote-cloud").getPath()));
	}

	private static File file(String path) {
		return new File(root(), path);
	}

	/** -1 unless the token is the one login handed out. */
	private static boolean signedIn(String token, IStateListen cb) {
		if (token == null || !token.equals(MzNoteCloud.token)) {
			cb.onError(-1, "no authorization");
			return false;
		}
		return true;
	}

	private static CloudFileInfo info(File file, String path) {
		CloudFileInfo info = new CloudFileInfo(path);
		info.mCTime = file.lastModified() / 1000;
		info.mMTime = file.lastModified() / 1000;
		info.mSize = file.length();
		return info;
	}

	private static long used(File file) {
		long size = file.isFile() ? file.length() : 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += used(child);
			}
		}
		return size;
	}

	private static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
	}

	public void login(Context activity, IAuthorization cb) {
		root().mkdirs();
		token = UUID.randomUUID().toString();
		cb.onSuccess(token, "stand-in user");
	}

	public void login_off(String token, IStateListen cb) {
		MzNoteCloud.token = null;
		cb.onError(0, "");
	}

	public void mkdir(String token, String path, IStateListen cb) {
		if (signedIn(token, cb)) {
			File dir = file(path);
			cb.onError(dir.exists() ? -2 : dir.mkdirs() ? 0 : -6, path);
		}
	}

	public void list(String token, String path, IDirectory cb) {
		if (signedIn(token, cb)) {
			File[] children = file(path).listFiles();
			if (children == null) {
				cb.onError(-5, path);
				return;
			}
			List<CloudFileInfo> list = new ArrayList<CloudFileInfo>();
			for (File child : children) {
				list.add(info(child, path.isEmpty() ? child.getName() : path + "/" + child.getName()));
			}
			cb.onList(list);
		}
	}

	public void meta(String token, String path, IDirectory cb) {
		if (signedIn(token, cb)) {
			if (!file(path).exists()) {
				cb.onError(-5, path);
				return;
			}
			List<CloudFileInfo> list = new ArrayList<CloudFileInfo>();
			list.add(info(file(path), path));
			cb.onList(list);
		}
	}

	public void upload(String token, String localFile, String remotePath, IUploadListen cb) {
		if (signedIn(token, cb)) {
			File from = new File(localFile);
			File to = file(remotePath);
			if (!from.isFile()) {
				cb.onError(-5, localFile);
				return;
			}
			try {
				to.getParentFile().mkdirs();
				copy(from, to);
				cb.onProgress(from.length(), from.length());
				cb.onError(0, remotePath);
			} catch (IOException e) {
				cb.onError(-7, e.getMessage());
			}
		}
	}

	public void download(String token, String remotePath, String localFile, IDownloadListen cb) {
		if (signedIn(token, cb)) {
			File from = file(remotePath);
			if (!from.isFile()) {
				cb.onError(-5, remotePath);
				return;
			}
			try {
				copy(from, new File(localFile));
				cb.onProgress(from.length(), from.length());
				cb.onError(0, localFile);
			} catch (IOException e) {
				cb.onError(-7, e.getMessage());
			}
		}
	}

	private static boolean remove(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				remove(child);
			}
		}
		return file.delete();
	}

	public void delete(String token, String path, IStateListen cb) {
		if (signedIn(token, cb)) {
			File target = file(path);
			cb.onError(!target.exists() ? -5 : remove(target) ? 0 : -8, path);
		}
	}

	public void delete(String token, List<String> paths, IStateListen cb) {
		if (signedIn(token, cb)) {
			for (String path : paths) {
				remove(file(path));
			}
			cb.onError(0, "");
		}
	}

	public void move(String token, String from, String to, IStateListen cb) {
		if (signedIn(token, cb)) {
			File source = file(from);
			File target = file(to);
			if (!source.exists()) {
				cb.onError(-5, from);
				return;
			}
			target.getParentFile().mkdirs();
			cb.onError(source.renameTo(target) ? 0 : -10, to);
		}
	}

	public void quota(String token, IQuota cb) {
		if (signedIn(token, cb)) {
			cb.onQuota(used(root()), ALLOCATED);
		}
	}
}
