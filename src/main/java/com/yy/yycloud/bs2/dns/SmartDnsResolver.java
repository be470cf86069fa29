/*
 * Resolves a host name to IP addresses through the GSLB HttpDnsService, retrying after failures.
 * Each attempt fetches the service with the context and account id currently held by the
 * BS2Factory singleton, so the context is whatever a factory create call last stored, and a
 * changed account id applies from the next attempt. Retry count, interval and timeout are set
 * through plain setters or chainable with-methods. resovle returns the first successful IP list,
 * or an empty list once attempts run out or the thread is interrupted.
 */
package com.yy.yycloud.bs2.dns;

import com.yy.gslbsdk.DnsResultInfo;
import com.yy.gslbsdk.HttpDnsService;
import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2Factory;
import com.yy.yycloud.bs2.BS2ServiceException;
import com.yy.yycloud.bs2.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class SmartDnsResolver implements DnsResolver{
	private static final int DEFAULT_TIMEOUT = 5000;
	private static final int DEFAULT_RETRY_TIMES = 5;
	private static final int DEFAULT_RETRY_INTERVAL = 1000;
	private static Logger log = Logger.getLogger(SmartDnsResolver.class);

	private int timeOut = DEFAULT_TIMEOUT;
	private int retryTimes = DEFAULT_RETRY_TIMES;
	private int retryInterval = DEFAULT_RETRY_INTERVAL;

	
	private void throwException(String errMsg){
		BS2ServiceException bs2Exception = new BS2ServiceException(errMsg);
		bs2Exception.setErrorType(BS2ServiceException.ErrorType.Service);
		throw bs2Exception;
	}
	
	public void setTimeout(int timeOut){
		this.timeOut = timeOut;
	}

	public SmartDnsResolver withTimeout(int timeOut){
		this.timeOut = timeOut;
		return this;
	}
	
	public void setRetryTimes(int retryTimes){
		this.retryTimes = retryTimes;
	}

	public SmartDnsResolver withRetryTimes(int retryTimes){
		this.retryTimes = retryTimes;
		return this;
	}

	public void setRetryInterval(int retryInterval){
		this.retryInterval = retryInterval;
	}

	public SmartDnsResolver withRetryInterval(int retryInterval){
		this.retryInterval = retryInterval;
		return this;
	}
	
	@Override
	public List<String> resovle(String host) throws BS2ServiceException,
			BS2ClientException {
		log.info("smart dns resolve start, host :%s , timeout :%d , retryTimes :%d , retryInterval :%d", host, timeOut, retryTimes, retryInterval);
		int triedTimes = 0;
		// Allows retryTimes + 1 attempts: with the default 5, triedTimes is checked at 0 through
		// 5, giving six lookups, and retryInterval ms (default 1000) are slept after each failure,
		// the last one included.
		while (triedTimes <= retryTimes) {
            ++triedTimes;
            //GSLB服务，账号ID取自BS2Factory
            HttpDnsService gslbService = HttpDnsService.getService(BS2Factory.getInstance().getContent(), BS2Factory.getInstance().getGSLBAccountId(), null, "");
            //根据域名获取ip
            DnsResultInfo dnsinfo = gslbService.getIpsByHost(host);
            // An error code of 0 is success; any other code logs a warning and falls through to
            // the sleep.
            if(0 == dnsinfo.mErrorCode) {
            	List<String> ipList = new ArrayList<>();
                //获取的ip
                for (String ip : dnsinfo.mIps)
                	ipList.add(ip);
                
                log.info("smart dns resolve succ, host :%s ,ip addr list: %s", host, ipList.toString());
				
            	return ipList;
            }
            else {
            	log.warn("smart dns resolve failed, host :%s, errCode: %d", host, dnsinfo.mErrorCode);
            }

            try {            	
				Thread.sleep(retryInterval);
			} catch (InterruptedException e) {
				log.warn("smart dns resolve sleep interrupted, host :%s", host);
				Thread.currentThread().interrupt();
				break;
			}
        }
		// Reached after every attempt fails or an interrupt; callers get an empty list rather than
		// an exception.
		return new ArrayList<String>();	
	}

	
}
