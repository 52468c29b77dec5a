/*
 * Base class for the note-publishing input fragments. A host sets the listeners, then calls
 * isInputValid to check input and getHint for the prompt to show when input is invalid. Subclasses
 * report changes through stateListener using state strings and through mediaListener using a
 * media-list JSON string.
 */
package note.publish;

import androidx.fragment.app.Fragment;

import app.fragment.BaseFragment;

public abstract class PublishFragment extends BaseFragment {

    public StateListener stateListener;
    public MediaListener mediaListener;

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public interface StateListener {
        /**
         * msg carries optional detail for a state, such as an error message.
         */
        void onStateChanged(final Fragment fragment, final String state, String... msg);
    }

    public interface MediaListener {
        void onMediaChanged(final Fragment fragment, final String mediaList);
    }

    public abstract boolean isInputValid();

    public abstract String getHint();
}
