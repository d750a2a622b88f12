/*
 * Base fragment whose only helper reports whether a user is signed in, judged from the App
 * singleton's state and user data.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import androidx.fragment.app.Fragment;

import ru.evdenix.skidkaru.App;

public class BaseFragment extends Fragment {

    @SuppressWarnings("all")
    protected boolean isUserAuth(){
        // The checks short-circuit in order, so getUserId is reached only when the user data and
        // user info are both present.
        return App.getInstanceApp().isStateUserAuth() &&
                ((App.getInstanceApp().getUserData() != null)
                        // имеется информация о пользователе
                        && (App.getInstanceApp().getUserData().getUserInfo() != null)
                        // ID пользователя не равен 0
                        && (App.getInstanceApp().getUserData().getUserInfo().getUserId() != 0));

    }

}
