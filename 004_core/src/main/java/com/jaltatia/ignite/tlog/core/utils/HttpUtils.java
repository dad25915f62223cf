/*
 * Static helpers that POST an object as JSON and return the response body as a String. The static
 * restTemplate used by every post overload is filled from the injected Spring bean in init, so the
 * helpers work only after Spring has built this component. Each overload sets Content-Type to JSON
 * UTF-8 and Accept to JSON before sending.
 */
package com.jaltatia.ignite.tlog.core.utils;

import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class HttpUtils {

	@Autowired
	private RestTemplate restTemplates;

	/**
	 * Static copy of the injected bean, so static methods can reach it. It is null until init
	 * runs.
	 */
	private static RestTemplate restTemplate;

	/**
	 * The RestTemplate injected above; static, so it is defined before this component is built.
	 */
	@Bean
	public static RestTemplate restTemplate() {
		return new RestTemplate();
	}

	@PostConstruct
    private void init(){
        // Bridges instance injection to static access. It runs once, after restTemplates is
        // injected.
        restTemplate=restTemplates;
    }

	/**
	 * @description post请求,如果使用EntityMapper来反编译返回值,请将responseType改成String.class
	 */
	public static ResponseEntity post(String url, Object obj, List<String> cookies) {
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setContentType(MediaType.APPLICATION_JSON_UTF8);
		httpHeaders.add("Accept", MediaType.APPLICATION_JSON.toString());
		// Replaces any existing Cookie header with the whole list. Each entry becomes one value of
		// that header.
		httpHeaders.put("Cookie", cookies);
		HttpEntity httpEntity = new HttpEntity(obj, httpHeaders);
		return restTemplate.postForEntity(url, httpEntity, String.class);
	}

	public static ResponseEntity<String> post(String url, Object obj) {
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setContentType(MediaType.APPLICATION_JSON_UTF8);
		httpHeaders.add("Accept", MediaType.APPLICATION_JSON.toString());
		HttpEntity httpEntity = new HttpEntity(obj, httpHeaders);
		return restTemplate.postForEntity(url, httpEntity, String.class);
	}
	/**
	 * Changes the caller's HttpHeaders in place, adding another Accept value on each reuse.
	 */
	public static ResponseEntity<String> post(String url, Object obj,HttpHeaders httpHeaders) {
		httpHeaders.setContentType(MediaType.APPLICATION_JSON_UTF8);
		httpHeaders.add("Accept", MediaType.APPLICATION_JSON.toString());
		HttpEntity httpEntity = new HttpEntity(obj, httpHeaders);
		return restTemplate.postForEntity(url, httpEntity, String.class);
	}
}
