// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android: the Player that
// Manager.createPlayer gives. The speaker is a device, so it plays nothing; it keeps MIDP's
// states and takes a loop count and a volume level as MIDP does.
package javax.microedition.media;

import javax.microedition.media.control.VolumeControl;

final class SilentPlayer implements Player {
	private int state = UNREALIZED;
	private final Volume volume = new Volume();

	private static final class Volume implements VolumeControl {
		@Override
		public int setLevel(int level) {
			return Math.max(0, Math.min(100, level));
		}
	}

	private void checkNotClosed() {
		if (state == CLOSED) {
			throw new IllegalStateException("closed");
		}
	}

	@Override
	public synchronized void realize() throws MediaException {
		checkNotClosed();
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	@Override
	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	@Override
	public synchronized void start() throws MediaException {
		prefetch();
		state = STARTED;
	}

	@Override
	public synchronized void stop() throws MediaException {
		checkNotClosed();
		if (state == STARTED) {
			state = PREFETCHED;
		}
	}

	@Override
	public synchronized void deallocate() {
		checkNotClosed();
		if (state == STARTED || state == PREFETCHED) {
			state = REALIZED;
		}
	}

	@Override
	public synchronized void close() {
		state = CLOSED;
	}

	@Override
	public synchronized void setLoopCount(int count) {
		if (count == 0) {
			throw new IllegalArgumentException("loop count 0");
		}
		if (state == STARTED || state == CLOSED) {
			throw new IllegalStateException();
		}
	}

	@Override
	public synchronized int getState() {
		return state;
	}

	@Override
	public synchronized Control[] getControls() {
		if (state == UNREALIZED || state == CLOSED) {
			throw new IllegalStateException();
		}
		return new Control[] { volume };
	}
}
