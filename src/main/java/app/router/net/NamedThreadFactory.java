/*
 * ThreadFactory that lets a base factory create each thread and then applies optional name,
 * uncaught-exception handler, priority and daemon settings taken from a Builder. Any option left
 * null keeps the base factory's value. Names come from String.format with a per-factory counter
 * starting at 1 as the only argument; "worker-%d" gives worker-1, worker-2. Builder.build copies
 * the fields into a new factory and then resets them, so a builder can be refilled for another
 * factory.
 */
package app.router.net;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class NamedThreadFactory implements ThreadFactory {
   public final ThreadFactory baseFactory;
   public final String nameFormat;
   /**
    * incrementAndGet keeps numbers unique when threads are created concurrently.
    */
   public final AtomicLong count;
   public final Integer threadPriority;
   public final Boolean daemonThreads;
   public final Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

   public NamedThreadFactory(Builder builder) {
      this.count = new AtomicLong();
      // Falls back to Executors.defaultThreadFactory when no base factory was set.
      this.baseFactory = Builder.getThreadFactory(builder) == null ? Executors.defaultThreadFactory() : Builder.getThreadFactory(builder);
      this.nameFormat = Builder.getNameFormat(builder);
      this.threadPriority = Builder.getPriority(builder);
      this.daemonThreads = Builder.getDaemon(builder);
      this.uncaughtExceptionHandler = Builder.getUncaughtExceptionHandler(builder);
   }

   @Override
   public Thread newThread(Runnable runnable) {
      Thread thread = this.baseFactory.newThread(runnable);
      if (this.nameFormat != null) {
         // The counter advances only when a name format is set.
         thread.setName(String.format(this.nameFormat, this.count.incrementAndGet()));
      }

      if (this.uncaughtExceptionHandler != null) {
         thread.setUncaughtExceptionHandler(this.uncaughtExceptionHandler);
      }

      if (this.threadPriority != null) {
         // setPriority throws IllegalArgumentException outside MIN_PRIORITY to MAX_PRIORITY, so a
         // bad builder value fails here, at thread creation, not at build.
         thread.setPriority(this.threadPriority);
      }

      if (this.daemonThreads != null) {
         thread.setDaemon(this.daemonThreads);
      }

      return thread;
   }

   public static class Builder {

      public ThreadFactory threadFactory;
      public Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
      public String nameFormat;
      public Integer priority;
      public Boolean daemon;

      /**
       * Because the fields are reset, calling build again without refilling yields a factory with
       * every option left at the base factory's value.
       */
      public NamedThreadFactory build() {
         NamedThreadFactory namedThreadFactory = new NamedThreadFactory(this);
         this.threadFactory = null;
         this.uncaughtExceptionHandler = null;
         this.nameFormat = null;
         this.priority = null;
         this.daemon = null;
         return namedThreadFactory;
      }

      public static ThreadFactory getThreadFactory(Builder builder) {
         return builder.threadFactory;
      }

      public static String getNameFormat(Builder builder) {
         return builder.nameFormat;
      }

      public static Integer getPriority(Builder builder) {
         return builder.priority;
      }

      public static Boolean getDaemon(Builder builder) {
         return builder.daemon;
      }

      public static Thread.UncaughtExceptionHandler getUncaughtExceptionHandler(Builder builder) {
         return builder.uncaughtExceptionHandler;
      }
   }
}
