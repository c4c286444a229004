package win.mp.lite.clg;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Host side: the stock equalizer shadow has a 0..0 level range and no band levels; this one gives
 * the device's usual -1500..1500 mB range and a level of 0 for each band until one is set.
 */
@Implements(Equalizer.class)
public class ShadowBandEqualizer extends ShadowEqualizer {
	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
		switch (parameter.order(ByteOrder.nativeOrder()).getInt(0)) {
			case 1: // PARAM_LEVEL_RANGE
				return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
			case 2: // PARAM_BAND_LEVEL
				return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
			default:
				return super.getDefaultParameter(parameter);
		}
	}
}
