// Stand-in for the platform: boots Weld SE, injects the application object, creates the @Initializer beans, then starts the application.
package com.e2e.stingray.common.cdi;

import java.util.concurrent.CountDownLatch;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.InjectionTarget;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

import sun.misc.Signal;

public abstract class CdiApplication {

    static {
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
            System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tT %4$s %3$s - %5$s%6$s%n");
        }
    }

    private WeldContainer container;
    private final CountDownLatch stopped = new CountDownLatch(1);

    public abstract void startApp();

    public abstract void stopApp();

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void start() {
        container = new Weld().property("org.jboss.weld.se.shutdownHook", false).initialize();
        BeanManager beanManager = container.getBeanManager();
        CreationalContext context = beanManager.createCreationalContext(null);
        InjectionTarget target = beanManager.getInjectionTargetFactory(beanManager.createAnnotatedType(getClass()))
                .createInjectionTarget(null);
        target.inject(this, context);
        for (Bean<?> bean : beanManager.getBeans(Object.class, Any.Literal.INSTANCE)) {
            if (bean.getBeanClass().isAnnotationPresent(Initializer.class)) {
                // Calling a method on the client proxy creates the bean instance.
                beanManager.getReference(bean, bean.getBeanClass(), context).toString();
            }
        }
        // The JDK's logging closes its handlers in a shutdown hook of its own, so Ctrl-C and kill
        // stop the application before the shutdown begins, while the log still writes; the hook
        // stops it on any other exit.
        for (String signal : new String[] { "INT", "TERM" }) {
            Signal.handle(new Signal(signal), s -> {
                stop();
                System.exit(128 + s.getNumber());
            });
        }
        Runtime.getRuntime().addShutdownHook(new Thread(this::stop));
        // A non-daemon thread keeps the process alive until stop has run.
        new Thread(() -> {
            try {
                stopped.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "cdi-application").start();
        startApp();
    }

    public synchronized void stop() {
        if (container != null && container.isRunning()) {
            try {
                stopApp();
            } finally {
                container.shutdown();
                stopped.countDown();
            }
        }
    }
}
