package com.dradazo.gbrowser.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dradazo.gbrowser.misc.BitmapDiskLruCache;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    protected static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Whether the activity is currently in the foreground.
     */
    boolean inForeground = false;

    /**
     * Context helps to simply access in the subclasses.
     */
    protected Context ctx;
    /**
     * Stack of progress requests.
     */
    protected Deque<Boolean> progressStack;
    /**
     * Handler bound to the main looper for posting runnable tasks.
     */
    protected Handler handler;
    /**
     * disk lru cache
     */
    protected BitmapDiskLruCache diskLruCache;
    /**
     * Queue of messages to show one by one.
     */
    protected LinkedList<String> snackBarQ;
    /**
     * Fragments currently attached to this activity.
     */
    public List<Fragment> fragmentList;

    protected void initVars() {
        ctx = this;
        progressStack = new ArrayDeque<>();
        snackBarQ = new LinkedList<>();
        handler = new Handler(Looper.getMainLooper());
        diskLruCache = BitmapDiskLruCache.getInstance(getApplicationContext());
        // to store the active fragment
        getSupportFragmentManager()
                .registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
                        if (fragmentList == null) {
                            // If there is no fragment in our list, create a fragment list
                            fragmentList = new ArrayList<>();
                        }
                        // if attached, add the fragment to the list
                        fragmentList.add(f);
                        super.onFragmentAttached(fm, f, context);
                    }

                    @Override
                    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
                        if (fragmentList != null) {
                            // if detached, remove the fragment from the list
                            fragmentList.remove(f);
                        }
                        super.onFragmentDetached(fm, f);
                    }
                }, false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inForeground = true;
    }

    @Override
    protected void onResume() {
        inForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        inForeground = false;
        super.onPause();
    }

    protected boolean isInForeground() {
        return inForeground;
    }

    // delegate some methods into AppCompatActivity and be called in all activities.
    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }
}
