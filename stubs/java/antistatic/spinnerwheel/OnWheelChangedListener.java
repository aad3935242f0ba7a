// Replacement (own code) for the antistatic.spinnerwheel wheel library: listener told when the current item changes.
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
