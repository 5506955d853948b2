package viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by the activity and the onboarding screen: the onboarding page to show. The screen
 * switches to each step set here.
 */
public final class OnboardingViewModel extends ViewModel {
    public final MutableLiveData<Integer> pageStep = new MutableLiveData<>();
}
