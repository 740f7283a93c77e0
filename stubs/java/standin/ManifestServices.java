package standin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.lang.reflect.Modifier;

/**
 * For the push-service stand-ins (Getui, ADM): the real services deliver to the app's own service
 * subclass that its manifest declares; this finds those and starts each with the delivery.
 */
public final class ManifestServices {
    private ManifestServices() {
    }

    public static void start(Context context, Class<?> base, Intent delivery) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
                Class<?> c = Class.forName(service.name);
                if (base.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) {
                    context.startService(new Intent(delivery).setClassName(context, service.name));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
