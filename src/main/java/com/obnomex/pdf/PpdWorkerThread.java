/*
 * Worker thread that starts itself on construction and runs queued download jobs one after another
 * until the service's poll returns null; a job that fails or throws is only logged.
 */
package com.obnomex.pdf;

class PpdWorkerThread extends Thread{
	final  PdfPPDService service;

	public PpdWorkerThread(PdfPPDService service){
		this.service = service;
		this.start();
	}

	@Override
	public void run() {
		
		while(true){
			try{
				PpdDownloadJob task = this.service.pollNextTask();
				if(task != null){
					long start = System.currentTimeMillis();
					
					boolean success = task.execute2();
					if(!success){
						System.err.println("PPD download task failed: " + task);
					}
				}else{
					return;
				}
			}catch(Throwable err){
				// keep polling after a failed task
				err.printStackTrace();
			}
		}	
	}
}
