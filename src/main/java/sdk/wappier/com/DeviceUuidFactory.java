package sdk.wappier.com;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Makes the device's UUID: derived from ANDROID_ID where the device has one, random otherwise.
 * Wappier stores the result, so it is made once per install.
 */
public class DeviceUuidFactory {

	private final UUID mUuid;

	public DeviceUuidFactory(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		mUuid = androidId == null ? UUID.randomUUID()
				: UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
	}

	public UUID getDeviceUuid() {
		return mUuid;
	}
}
