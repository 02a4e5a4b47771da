/*
 * Settings screen for the custom lockscreen: each control writes its choice through Lockscreen or
 * LockPattern and, where needed, starts or stops LockscreenService or launches another activity.
 * onViewCreated wires the clickable views to onClick, which dispatches by view id to the onClick*
 * handlers, while the enable switch goes through onCheckedChanged to onEnableLock. onResume
 * reloads stored state into the views each time the screen returns, so changes made in the pattern
 * and wallpaper activities show up. Text typed into the words editor is saved through a Handler
 * created in onAttach, which debounces edits so only the text left after a pause is persisted.
 */
package com.lenovo.launcher.lockscreen;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.lockscreen.lockpattern.ChoosePatternActivity;
import com.lenovo.launcher.lockscreen.lockpattern.ConfirmPatternActivity;
import com.lenovo.launcher.lockscreen.lockpattern.LockPattern;

public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
    View.OnClickListener, TextWatcher, Handler.Callback {
    
    /**
     * Message code for the debounced save of the words editor; afterTextChanged relies on it to
     * cancel a pending save before scheduling a new one.
     */
    public static final int MSG_SAVE_WORDS = 1;
    /**
     * Created in onAttach with this fragment as its callback, so handleMessage runs on the thread
     * that attached the fragment; afterTextChanged uses it, so text watching must not start before
     * attach.
     */
    private Handler mHandler;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHandler = new Handler(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lockscreen_settings, container, false);
        return v;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Switch) view.findViewById(R.id.enableLock)).setOnCheckedChangeListener(this);
        ((TextView) view.findViewById(R.id.unlockTypeName)).setText(Lockscreen.getUnlockTypeNameRes(getActivity()));
        // The six buttons share one listener and onClick picks the handler by view id, so a new
        // button needs both a listener here and a branch there.
        view.findViewById(R.id.clearDualLock).setOnClickListener(this);
        view.findViewById(R.id.chooseUnlockType).setOnClickListener(this);
        view.findViewById(R.id.closeSystemLockscreen).setOnClickListener(this);
        view.findViewById(R.id.startLockscreen).setOnClickListener(this);
        view.findViewById(R.id.chooseWallpaper).setOnClickListener(this);
        view.findViewById(R.id.unlockPattern).setOnClickListener(this);
        ((EditText) view.findViewById(R.id.wordsEditor)).addTextChangedListener(this);
    }
    
    
    /**
     * Only when the lock is enabled is the service stopped and started again, restarting it; with
     * the lock off nothing happens, so this tap never starts the service.
     */
    public void onClickClearDualLock(View v) {
        if (Lockscreen.isEnabledLock(getActivity())) {
            Intent intent = new Intent(getActivity(), LockscreenService.class);
            getActivity().stopService(intent);
            getActivity().startService(intent);
        }
    }
    
    public void onClickStartLockscreen(View v) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }
    
    
    public void onClickUnlockType(View v) {
        // The popup is anchored to the tapped view; each item stores a numeric unlock type and
        // updates the label at once instead of waiting for onResume.
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenuInflater().inflate(R.menu.popup_unlock_types, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.slide_left_unlock) {
                    // Codes stored: slide left is 1, mirror is 2, slide up is 3; the order of the
                    // branches does not follow the numbers.
                    Lockscreen.setUnlockType(getActivity(), 1);
                    ((TextView) v.findViewById(R.id.unlockTypeName)).setText(R.string.unlock_type_slide_left);
                } else if (item.getItemId() == R.id.slide_up_unlock) {
                    Lockscreen.setUnlockType(getActivity(), 3);
                    ((TextView) v.findViewById(R.id.unlockTypeName)).setText(R.string.unlock_type_slide_up);
                } else if (item.getItemId() == R.id.mirror_unlock) {
                    Lockscreen.setUnlockType(getActivity(), 2);
                    ((TextView) v.findViewById(R.id.unlockTypeName)).setText(R.string.unlock_type_mirror);
                }
                return true;
            }
        });
        popup.show();
    }
    
    public void onClickCloseSystemLockscreen(View v) {
        Intent chooseLock = new Intent();
        // Opens the system Settings lock chooser by explicit package and class name; the long
        // toast then tells the user to select none there.
        chooseLock.setComponent(new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric"));
        startActivity(chooseLock);
        Toast.makeText(getActivity(), R.string.prompt_select_none_for_unlock, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
            // Reached only from user changes, because onResume detaches this listener while it
            // sets the switch from storage.
            onEnableLock(checked);
    }
    
    private void onEnableLock(boolean enabled) {
        Lockscreen.logd(null, "Alex - on enable lock");
        // The flag is persisted first, then the service is started or stopped to match it.
        Lockscreen.setEnabledLock(getActivity(), enabled);
        
        Intent intent = new Intent(getActivity(), LockscreenService.class);
        if (enabled) {
            getActivity().startService(intent);
        } else {
            getActivity().stopService(intent);
        }
        
        //MIUI: prompt user enable Float window
        if (enabled &&  Lockscreen.isMiui(getActivity())) {
            // Only on MIUI and only when enabling: opens this app's details page, and the toast
            // asking to allow the floating window shows only if startAppDetails reports success.
            boolean result = Lockscreen.startAppDetails(getActivity(), getActivity().getPackageName());
            if (result) {
                Toast.makeText(getActivity(), R.string.prompt_enable_float_window, Toast.LENGTH_LONG).show();
            }
        }
    }
    
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clearDualLock) {
            onClickClearDualLock(v);
        } else if (v.getId() == R.id.chooseUnlockType) {
            onClickUnlockType(v);
        } else if (v.getId() == R.id.closeSystemLockscreen) {
            onClickCloseSystemLockscreen(v);
        } else if (v.getId() == R.id.startLockscreen) {
            onClickStartLockscreen(v);
        } else if (v.getId() == R.id.chooseWallpaper) {
            onClickWallpaper(v);
        } else if (v.getId() == R.id.unlockPattern) {
            onClickUnlockPattern(v);
        }
        
    }
    
    public void onClickUnlockPattern(View v) {
        // With a saved pattern the user chooses between replacing and clearing it; without one the
        // pattern chooser opens directly.
        if (LockPattern.getPattern(getActivity()) != null) {
            PopupMenu popup = new PopupMenu(getActivity(), v);
            popup.getMenuInflater().inflate(R.menu.popup_unlock_pattern_options, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.unlockPatternSetNew) {
                        startActivity(new Intent(getActivity(), ChoosePatternActivity.class));
                    } else if (item.getItemId() == R.id.unlockPatternClear) {
                        Intent intent = new Intent(getActivity(), ConfirmPatternActivity.class);
                        // Clearing goes through ConfirmPatternActivity with this extra, so the
                        // current pattern must be drawn correctly before it is removed.
                        intent.putExtra("clear_pattern", true);
                        startActivity(intent);
                    }
                    return true;
                }
            });
            popup.show();
        } else {
            startActivity(new Intent(getActivity(), ChoosePatternActivity.class));
        }
    }
    
    public void onClickWallpaper(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenuInflater().inflate(R.menu.popup_wallpaper_types, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.systemWallpaper) {
                    Lockscreen.setWallpaperType(getActivity(), 1);
                    ((TextView) v.findViewById(R.id.wallpaperTypeName)).setText(R.string.systemWallpaper);
                } else if (item.getItemId() == R.id.findWallpaper) {
                    // Starts the wallpaper finder by action string, with a fade transition instead
                    // of the default animation.
                    Intent intent = new Intent("com.lenovo.launcher.search2.GotoFindWallpaper");
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // Type 2 is set only if the wallpaper file already exists at this moment; the
                    // check runs right after startActivity returns, not after the user picks a
                    // wallpaper in the other screen.
                    if (Lockscreen.getWallpaperFile(getActivity()).exists()) {
                        Lockscreen.setWallpaperType(getActivity(), 2);
                    }
                }
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Debounce: each edit cancels the pending save and schedules a new one 500 ms later, so
        // keystrokes at 0, 200 and 400 ms produce a single save at about 900 ms.
        mHandler.removeMessages(MSG_SAVE_WORDS);
        mHandler.sendEmptyMessageDelayed(MSG_SAVE_WORDS, 500);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }


    @Override
    public boolean handleMessage(Message msg) {
        // A delayed message can arrive after the fragment's view is destroyed; then getView() is
        // null and the save is dropped.
        if (msg.what == MSG_SAVE_WORDS && getView() != null) {
            String words = ((EditText) getView().findViewById(R.id.wordsEditor)).getEditableText().toString();
            Lockscreen.setWords(getActivity(), words);
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    
    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume; setting the editor text below fires afterTextChanged, which
        // schedules a save of the same words 500 ms later.
        boolean lockScreenEnabled = Lockscreen.isEnabledLock(getActivity());
        Switch enableLock = (Switch) getView().findViewById(R.id.enableLock);
        // The listener is removed while the switch is set from storage, so this programmatic
        // change does not call onEnableLock, restart the service or reopen the MIUI details page.
        enableLock.setOnCheckedChangeListener(null);
        enableLock.setChecked(lockScreenEnabled);
        enableLock.setOnCheckedChangeListener(this);
        if (lockScreenEnabled) {
            // When enabled, the service is started on every resume; startService on a running
            // service delivers another start request rather than a second instance.
            Intent intent = new Intent(getActivity(), LockscreenService.class);
            getActivity().startService(intent);
        }
        ((TextView) getView().findViewById(R.id.wallpaperTypeName)).setText(Lockscreen.getWallpaperTypeNameRes(getActivity()));
        ((EditText) getView().findViewById(R.id.wordsEditor)).setText(Lockscreen.getWords(getActivity()));
        // The description switches between the saved and unsaved text depending on whether
        // LockPattern currently holds a pattern.
        if (LockPattern.getPattern(getActivity()) != null) {
            ((TextView) getView().findViewById(R.id.unlockPatternDesc)).setText(R.string.unlock_pattern_saved);
        } else {
            ((TextView) getView().findViewById(R.id.unlockPatternDesc)).setText(R.string.unlock_pattern_desc);
        }
    }

    
}
