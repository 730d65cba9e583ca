/*
 * Keeps a process-wide set of listeners and, while any are registered, polls the native layer once
 * a second for one call's upload and download bandwidth, handing each reading to every listener.
 * Registering a new listener starts or restarts polling for the given call id by posting message 0
 * to the handler. Each handled tick re-posts a copy of itself one second later. Polling ends at
 * the first tick that finds the set empty.
 */
package com.garnelio.phone.manager;

import android.os.Handler;
import android.os.Message;

import com.garnelio.common.Log;
import com.garnelio.connect.PhoneJNI;

import java.util.HashSet;
import java.util.Set;

public class CodecManager {

	private static CodecManager mInstance = null;

	private Set<ICodecStatusChangeListener> mListeners = new HashSet<>();

	public static CodecManager instance() {
		if (mInstance == null)
			mInstance = new CodecManager();

		return mInstance;
	}

	private CodecManager() {

	}

	public void registerCodecStatusChangeListener(
			ICodecStatusChangeListener listener, int callid) {
		// A listener already in the set is ignored, so registering it again does not switch the
		// polled call id.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = callid;

			// Dropping any pending tick keeps a single polling chain running, which now carries
			// the new call id.
			mHandler.removeMessages(0);
			mHandler.sendMessage(msg);
		}
	}

	public void unRegisterCodecStatusChangeListener(
			ICodecStatusChangeListener listener) {
		mListeners.remove(listener);
	}

	// Polls the bandwidth once a second while listeners are registered
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// With no listeners the message is not re-posted, which stops the loop until the
				// next registration.
				if (mListeners.size() <= 0) {
					break;
				}
				int id = msg.arg1;
				int[] bandwidth = PhoneJNI.instance().getBandwidth(id);

				// This reads both elements only after the length check, so a shorter array is
				// skipped.
				if (bandwidth != null && bandwidth.length == 2) {
					Log.i("uploadbandwidth:" + bandwidth[0] + "  downloadbandwidth:"
							+ bandwidth[1]);
					// A new CodecInfo is built for each listener, so listeners do not share one
					// object.
					for (ICodecStatusChangeListener mListener : mListeners) {
						mListener
								.onCodecStatusChanged(new CodecInfo(
										bandwidth[0], bandwidth[1]));

					}
				}

				// The copy keeps what and arg1, so the next tick polls the same call id; the
				// message being handled cannot itself be sent again.
				Message send = Message.obtain(msg);

				mHandler.sendMessageDelayed(send, 1000);
				break;

			}
		}
	};

	public interface ICodecStatusChangeListener {
		public void onCodecStatusChanged(CodecInfo info);
	}

	/**
	 * Holds display strings. The int constructor formats 128 as "128 kbps", and the bandwidth
	 * getters return "0 kbps" while a value is unset.
	 */
	public static class CodecInfo {
		private String mCodec;
		private String mUploadBandwidth;
		private String mDownloadBandwidth;

		public CodecInfo() {
		}

		public CodecInfo(int uploadBandwidth, int downloadBandwidth) {
			mUploadBandwidth = uploadBandwidth + " kbps";
			mDownloadBandwidth = downloadBandwidth + " kbps";
		}

		public CodecInfo(String codec, String upload, String download) {
			mCodec = codec;
			mUploadBandwidth = upload;
			mDownloadBandwidth = download;
		}

		public String getCodec() {
			return mCodec;
		}

		public void setCodec(String codec) {
			mCodec = codec;
		}

		public String getUploadBandwidth() {
			if (mUploadBandwidth == null) {
				return "0 kbps";
			}
			return mUploadBandwidth;
		}

		public void setUploadBandwidth(String uploadBandwidth) {
			mUploadBandwidth = uploadBandwidth;
		}

		public String getDownloadBandwidth() {
			if (mDownloadBandwidth == null) {
				return "0 kbps";
			}
			return mDownloadBandwidth;
		}

		public void setDownloadBandwidth(String downloadBandwidth) {
			mDownloadBandwidth = downloadBandwidth;
		}

	}
}
