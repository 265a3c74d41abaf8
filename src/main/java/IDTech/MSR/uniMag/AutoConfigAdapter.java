/*
 * Guards AutoConfig runs so only one is started at a time: startAutoConfig claims the threadStoped
 * flag under a lock, then creates and starts a new AutoConfig. stopAutoConfig interrupts and stops
 * the current run. setThreadStoped must be called before another start can succeed.
 */
package IDTech.MSR.uniMag;

import android.content.Context;

import com.idtechproducts.unimag.autoconfig.AutoConfig;
import com.idtechproducts.unimag.autoconfig.AutoConfigClient;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AutoConfigAdapter {

	private AutoConfig autoConfig = null;
	private boolean threadStoped = true;
	private Lock lockThreadStoped = new ReentrantLock();
	private AutoConfigClient client;
	private Context context;
	private Object mutex;

	public AutoConfigAdapter(AutoConfigClient client, Context context, Object mutex) {
		super();
		this.client = client;
		this.context = context;
		this.mutex = mutex;
		threadStoped = true;
	}
	
	/**
	 * Returns false without starting anything while an earlier run is still marked active. The
	 * flag is tested and set under one lock, so two callers cannot both pass.
	 */
	public boolean startAutoConfig(boolean overwriteSavedConfig){
		lockThreadStoped.lock();
		
		if(threadStoped == false){
			lockThreadStoped.unlock();
			return false;
		} else {
			threadStoped = false;
		}
		lockThreadStoped.unlock();
		
		autoConfig = null;
		autoConfig = new AutoConfig(this.client, this.context, this.mutex);
		autoConfig.startAutoConfig(overwriteSavedConfig);
		return true;
	}
	
	public void stopAutoConfig(){
			// Reading the field once keeps the null check and both calls on the same instance. The
			// threadStoped flag is left unchanged here.
			AutoConfig current = this.autoConfig;
			if (current == null) {
				return;
			}
			current.interrupt();
			current.safeStop();
	}
	
	public void setThreadStoped(){
		lockThreadStoped.lock();
		threadStoped = true;
		lockThreadStoped.unlock();
	}
}
