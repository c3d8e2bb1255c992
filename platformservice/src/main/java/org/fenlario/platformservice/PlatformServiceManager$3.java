/*
 * Task that reconciles backup schedules after a global configuration change: callBody logs the
 * given reason and calls reconcileZCenterBackupSchedules on the manager. call restores the thread
 * context and returns the value of the log-safe around advice cast to Void, and callBody itself
 * returns null. The four public maps and lists are fields that HasThreadContextAspect and
 * PassMaskWordsAspect initialise in the constructor. Each of them has an ajc$interField getter and
 * setter that only reads or assigns the field.
 */
package org.fenlario.platformservice;

import java.util.List;
import java.util.Map;

import org.fenlario.core.aspect.LogSafeAspect;
import org.fenlario.core.aspect.SetThreadContextAspect;
import org.fenlario.core.thread.Task;
import org.fenlario.header.HasThreadContextAspect;
import org.fenlario.header.PassMaskWordsAspect;

class PlatformServiceManager$3 implements Task<Void> {
	/**
	 * Appears only in the log line written by callBody.
	 */
	private final String reason;
	final PlatformServiceManager manager;
	/**
	 * Holds whatever the aspect's initialiser or setter assigns; the class itself never fills it.
	 */
	public Map<String, String> threadContext;
	public List<String> threadContextStack;
	public Map<Object, Object> taskContext;
	public Map<String, String> maskWords;

	PlatformServiceManager$3(PlatformServiceManager manager, String reason) {
		this.manager = manager;
		this.reason = reason;
		// initialise the fields declared by the thread-context and mask-words aspects
		HasThreadContextAspect.ajc$interFieldInit$org_fenlario_header_HasThreadContextAspect$org_fenlario_header_HasThreadContext$threadContext(this);
		HasThreadContextAspect.ajc$interFieldInit$org_fenlario_header_HasThreadContextAspect$org_fenlario_header_HasThreadContext$threadContextStack(this);
		HasThreadContextAspect.ajc$interFieldInit$org_fenlario_header_HasThreadContextAspect$org_fenlario_header_HasThreadContext$taskContext(this);
		PassMaskWordsAspect.ajc$interFieldInit$org_fenlario_header_PassMaskWordsAspect$org_fenlario_header_PassMaskWords$maskWords(this);
		// The try/finally makes the mask-words advice run even if the thread-context advice
		// throws.
		try {
			HasThreadContextAspect.aspectOf().ajc$after$org_fenlario_header_HasThreadContextAspect$1$82d72a2(this);
		} finally {
			PassMaskWordsAspect.aspectOf().ajc$after$org_fenlario_header_PassMaskWordsAspect$1$a7cdb9ae(this);
		}
	}

	@Override
	public String getName() {
		return "reconcile-zcenter-backup-schedules";
	}

	@Override
	public Void call() {
		SetThreadContextAspect.aspectOf().ajc$before$org_fenlario_core_aspect_SetThreadContextAspect$1$93be3762(this);
		LogSafeAspect aspect = LogSafeAspect.aspectOf();
		// A single slot, because call takes no parameters and only the task itself needs to reach
		// the body.
		Object[] args = new Object[1];
		args[0] = this;
		// The advice returns Object, so the cast is needed to fit Task<Void>.
		return (Void) aspect.ajc$around$org_fenlario_core_aspect_LogSafeAspect$2$2cb68277(this,
				new PlatformServiceManager$3$AjcClosure1(args));
	}

	/**
	 * Returns the field itself as a raw Map, with no copy made.
	 */
	public Map ajc$interFieldGet$org_fenlario_header_HasThreadContextAspect$org_fenlario_header_HasThreadContext$threadContext() {
		return threadContext;
	}

	public void ajc$interFieldSet$org_fenlario_header_HasThreadContextAspect$org_fenlario_header_HasThreadContext$threadContext(Map threadContext) {
		this.threadContext = threadContext;
	}

	public List ajc$interFieldGet$org_fenlario_header_HasThreadContextAspect$org_fenlario_header_HasThreadContext$threadContextStack() {
		return threadContextStack;
	}

	public void ajc$interFieldSet$org_fenlario_header_HasThreadContextAspect$org_fenlario_header_HasThreadContext$threadContextStack(List threadContextStack) {
		this.threadContextStack = threadContextStack;
	}

	public Map ajc$interFieldGet$org_fenlario_header_HasThreadContextAspect$org_fenlario_header_HasThreadContext$taskContext() {
		return taskContext;
	}

	public void ajc$interFieldSet$org_fenlario_header_HasThreadContextAspect$org_fenlario_header_HasThreadContext$taskContext(Map taskContext) {
		this.taskContext = taskContext;
	}

	public Map ajc$interFieldGet$org_fenlario_header_PassMaskWordsAspect$org_fenlario_header_PassMaskWords$maskWords() {
		return maskWords;
	}

	public void ajc$interFieldSet$org_fenlario_header_PassMaskWordsAspect$org_fenlario_header_PassMaskWords$maskWords(Map maskWords) {
		this.maskWords = maskWords;
	}

	/**
	 * Returns null, the only value a Void result can have.
	 */
	static final Void callBody(PlatformServiceManager$3 task) {
		PlatformServiceManager.logger.info(String.format("reconcile ZCenter backup schedules after global config[%s] updated", task.reason));
		task.manager.reconcileZCenterBackupSchedules();
		return null;
	}
}
