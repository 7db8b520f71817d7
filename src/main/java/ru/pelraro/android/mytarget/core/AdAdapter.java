package ru.pelraro.android.mytarget.core;

import android.content.Context;

import java.lang.ref.WeakReference;

import ru.pelraro.android.mytarget.Tracer;
import ru.pelraro.android.mytarget.core.async.Task;
import ru.pelraro.android.mytarget.core.async.Task.TaskListener;
import ru.pelraro.android.mytarget.core.async.TaskRunner;
import ru.pelraro.android.mytarget.core.async.http.HttpTask;
import ru.pelraro.android.mytarget.core.factories.TaskFactory;
import ru.pelraro.android.mytarget.core.models.AdBanner;
import ru.pelraro.android.mytarget.core.models.AdSection;
import ru.pelraro.android.mytarget.core.models.sections.SectionItem;

public final class AdAdapter {
	
	public static interface AdListener {
		void onError(String message);

		void onNoAd();
	}

	private WeakReference<AdListener> listenerRef;
	private HttpTask request;
	private AdSection section;
	private Context context;

	private AdSlot slot;

	/**
	 * Слушатель, который будет обрабатывать команды HttpTask'и загрузки данных
	 */
	private TaskListener taskListener = new TaskListener() {
		@Override
		public void onTaskFinished(Task task) {
			// Callbacks from any task other than the current request are ignored, so a superseded
			// task cannot overwrite the section.
			if (task != request) {
				return;
			}
			
			// The section and error are read before request is cleared; a null request lets load()
			// start a new one.
			section = request.getSection();
			String errorMessage = request.getErrorMessage();
			request = null;

			if (task.isSuccess()) {
				// обработка успешной загрузки данных 
				
				// убираем с задачи слушатель 
				task.setListener(null);
				
				// обрабатываем задачу. отсылаем результат клиенту, или продолжаем загрузку дополнительных данных
				
				// получаем ссылку на клиента
				if (listenerRef == null) {
					return;
				}
				AdListener listener = listenerRef.get();
				if (listener == null) {
					return;
				}
				
				AdBanner banner = null;
				if (section != null) {
					for (SectionItem sectionItem : section.getItems()) {
						banner = sectionItem.getBannerToLoad();
						if (banner != null) {
							break;
						}
					}
				}
				
				// The chosen banner is removed from the first item holding it and marked
				// requested, then fetched as a follow-up task for the same section. Each follow-up
				// finishing here repeats the search.
				if (banner != null) {
					
					for (SectionItem sectionItem : section.getItems()) {
						if (sectionItem.removeBanner(banner)) {
							break;
						}
					}
					
					banner.markRequested();
					
					// загрузка дополнительных данных - баннера
					request = TaskFactory.createTask(slot, true, section, banner);
					request.setListener(taskListener);
					TaskRunner.execute(request, context);

				} else {
					// With no banner left, a section means no ad; a null section means loading
					// failed and its error is passed on.
					if (section != null) {
						listener.onNoAd();
					} else {
						listener.onError(errorMessage);
					}
				}

			} else {
				// обработка неуспешной загрузки данных 

				// если не достигнут лимит повторных запросов - повторяем
				if (task.getFailCount() < 3) {
					// Retries until the third failure, giving three runs in all. Reassigning
					// request is needed because it was cleared above and the check at the top must
					// accept this task's next callback.
					request = (HttpTask) task; // запоминаем задачу, чтобы использовать ее в TaskListener'e
					TaskRunner.execute(task, context);

				} else {
					// убираем с задачи слушатель 
					task.setListener(null);

					// обрабатываем задачу. отсылаем результат клиенту, или продолжаем загрузку дополнительных данных

					// получаем ссылку на клиента
					if (listenerRef == null) {
						return;
					}
					AdListener listener = listenerRef.get();
					if (listener == null) {
						return;
					}
					
					// Once retries are exhausted, the same follow-up logic as on success runs,
					// using the section from the failed task.
					AdBanner banner = null;
					if (section != null) {
						for (SectionItem sectionItem : section.getItems()) {
							banner = sectionItem.getBannerToLoad();
							if (banner != null) {
								break;
							}
						}
					}
					
					if (banner != null) {
						
						for (SectionItem sectionItem : section.getItems()) {
							if (sectionItem.removeBanner(banner)) {
								break;
							}
						}
						
						banner.markRequested();
						
						// загрузка дополнительных данных - баннера
						request = TaskFactory.createTask(slot, true, section, banner);
						request.setListener(taskListener);
						TaskRunner.execute(request, context);

					} else {
						if (section != null) {
							listener.onNoAd();
						} else {
							listener.onError(errorMessage);
						}
					}
				}
			}
		}
	};

	/**
	 * Конструктор объекта.
	 */
	public AdAdapter() {
		Tracer.i("AdAdapter created. Version: 4.1.2");
	}

	/**
	 * Возвращает секцию с данными.
	 */
	public AdSection getSection() {
		return section;
	}

	/**
	 * Инициализация объекта.
	 */
	public void initialize(Context context, AdSlot slot) {
		Tracer.d("adapter initialize...");
		// Holds the application context, so the adapter never keeps a caller's activity alive.
		this.context = context.getApplicationContext();
		this.slot = slot;
		Tracer.d("adapter initialized");
	}

	/**
	 * Устанавливает слушатель.
	 */
	public void setListener(AdListener listener) {
		// Weak reference: the adapter does not keep the listener alive, and results are dropped
		// once it is collected.
		listenerRef = null;
		if (listener != null) {
			listenerRef = new WeakReference<AdListener>(listener);
		}
	}

	/**
	 * Загрузка рекламы.
	 */
	public void load(boolean shouldUseCacheControl) {
		// Если секция не пустая и не просрочена - не загружаем
		if (!shouldUseCacheControl || section == null || section.isExpired()) {
			// Any held section is dropped, and a new request starts only if none is in flight.
			section = null;
		
			// загрузка данных
			if (request == null) {
				request = TaskFactory.createTask(slot, shouldUseCacheControl, null, null);
				request.setListener(taskListener);
				TaskRunner.execute(request, context);
			}			
		} else {
			// сообщаем клиенту, что рекламы нет
			if (listenerRef == null) {
				return;
			}
			AdListener listener = listenerRef.get();
			if (listener == null) {
				return;
			}
			// A cached, unexpired section is reported as no ad.
			listener.onNoAd();	
		}		
	}
}
