package com.torletec;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part (Robolectric, not the app), so that the app's ActivityGroup tab hosts can start their child
 * screens in-process as a device does: Robolectric's package manager can't answer the SDK-sandbox question the
 * framework asks then (no app here runs in an SDK sandbox), its Activity shadow keeps a parent of its own
 * instead of the one the framework attaches, and a child's finish() only marks it finished instead of going to
 * its group's finishFromChild; its ActivityGroup shadow keeps a current child of its own; and it fakes TabHost,
 * whose tabs then never start their content (the app's tabmenu).
 */
public final class HostShadows {

	private HostShadows() {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Implements(Activity.class)
	public static class AttachedParent extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		@Override
		protected Activity getParent() {
			Activity set = super.getParent();
			return set != null ? set : (Activity) ReflectionHelpers.getField(real, "mParent");
		}

		@Implementation
		@Override
		protected void finish() {
			Activity parent = getParent();
			if (parent != null)
				parent.finishFromChild(real);
			else
				super.finish();
		}
	}

	@Implements(ActivityGroup.class)
	public static class Group extends AttachedParent {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(className = "android.widget.TabHost$TabSpec")
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends Group {
	}
}
