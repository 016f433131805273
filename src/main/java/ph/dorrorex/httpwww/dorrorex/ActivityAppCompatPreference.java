/*
 * Forwards view, menu, title and lifecycle calls to one AppCompatDelegate, created on first use,
 * so a PreferenceActivity gets the AppCompat action bar and theming. Content-view calls go only to
 * the delegate. Lifecycle calls go to both, in an order that each override fixes.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

/** A PreferenceActivity that gets its action bar and theming from an AppCompat delegate. */
public abstract class ActivityAppCompatPreference extends PreferenceActivity
{
    private AppCompatDelegate m_Delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Both delegate calls run before super.onCreate, so AppCompat's view factory is set before
        // anything is inflated.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        // Here, and in onPostResume, the framework's work comes first and the delegate follows.
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    public ActionBar getSupportActionBar()
    {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public MenuInflater getMenuInflater()
    {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID)
    {
        // super is not called, so the content goes into the delegate's own decor, under its action
        // bar. The same holds for the other content-view overloads and addContentView.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view)
    {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params)
    {
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color)
    {
        super.onTitleChanged(title, color);
        // Passes the new title on to the delegate's action bar.
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The delegate is destroyed after the activity's own teardown has run.
        getDelegate().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu()
    {
        // The menu is rebuilt only through the delegate; the framework's version is not called.
        getDelegate().invalidateOptionsMenu();
    }

    private AppCompatDelegate getDelegate()
    {
        // Created on first use with no AppCompatCallback, and kept for the life of the activity.
        if (null == m_Delegate) m_Delegate = AppCompatDelegate.create(this, null);
        return m_Delegate;
    }
}
