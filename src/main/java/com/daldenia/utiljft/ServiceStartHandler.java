package com.daldenia.utiljft;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class ServiceStartHandler extends Handler {
	final FR receiver;

	ServiceStartHandler(FR receiver) {
		this.receiver = receiver;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		default:
			break;
		case 104:
			Intent localIntent3 = new Intent(this.receiver.context,
					FS.class);
			localIntent3.putExtra("start_type", 7);
			this.receiver.context.startService(localIntent3);
			break;
		case 103:
		case 102:
			this.receiver.onBootCompleted();
			break;
		case 101:
			Intent localIntent2 = new Intent(this.receiver.context,
					FS.class);
			localIntent2.putExtra("start_type", 2);
			this.receiver.context.startService(localIntent2);
			break;
		}
	}
}
