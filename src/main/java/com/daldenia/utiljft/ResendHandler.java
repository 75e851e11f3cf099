package com.daldenia.utiljft;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daldenia.utiljft.ads.AppRef;
import com.daldenia.utiljft.g.AppConfig;
import com.daldenia.utiljft.media.Logger;
import com.daldenia.utiljft.media.StringUtils;
import com.daldenia.utiljft.h.AdRequests;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

class ResendHandler extends Handler {
	final FR receiver;

	public ResendHandler(FR receiver,
			Looper looper) {
		super(looper);
		this.receiver = receiver;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		Logger.debug(FR.TAG, "resend some important data !!!");
		Map localMap = AppConfig.getPendingInstallReports();
		if (localMap.size() > 0) {
			Collection localCollection = localMap.values();
			Iterator localIterator1 = localCollection.iterator();
			String report = null;
			while (localIterator1.hasNext()) {
				report = (String) localIterator1.next();
				AppRef localAppInfo = AppRef.parse(report);
				AdRequests.startInstallReport(localAppInfo.packageName,
						localAppInfo.version, localAppInfo.appId,
						localAppInfo.sid, true);
			}
		}
		if (!AppConfig.isInitInstall())
			AdRequests.startValueReport(this.receiver.context);
		String imei = AppConfig.getPhoneImei();
		if ((!StringUtils.isEmpty(imei))
				&& (!StringUtils.isEmpty(AppConfig.getOtherAppPack())))
			AdRequests.startPageReport(this.receiver.context, "");
	}
}
