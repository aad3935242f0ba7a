// Replacement (own code) for the antistatic.spinnerwheel wheel library: listener told when a touch scroll starts and ends.
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(AbstractWheel wheel);

	void onScrollingFinished(AbstractWheel wheel);
}
