/*
 * Stores named product data archive locations through a generic CRUD manager and reads them back
 * as name-to-path data. Every read turns the stored path into an absolute one, while delete
 * returns the path exactly as it was stored.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.datamanager;

import com.pb.spectrum.platform.server.config.persistence.api.datamanager.ProductDataArchivePersistenceManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Neo4jProductDataArchivePersistenceManager implements ProductDataArchivePersistenceManager{
	/**
	 * Must be injected before any other method runs, since every operation delegates to it.
	 */
	private ProductDataArchiveLocationPersistenceManager persistenceManager;
	
	public void setPersistenceManager(ProductDataArchiveLocationPersistenceManager persistenceManager) {
		this.persistenceManager = persistenceManager;
	}
	
	public void save(String name, String location) {
		ProductDataArchiveLocation loc = new ProductDataArchiveLocation(name, location);
		persistenceManager.save(loc);
	}

	/**
	 * Looks the entry up first so the removed path can be returned; an unknown name deletes
	 * nothing and yields null.
	 */
	public String delete(String name) {
		ProductDataArchiveLocation loc = persistenceManager.findById(name);
		if(loc != null){
			persistenceManager.deleteById(name);
			return loc.getPath();
		}
		return null;
	}
	
	@Override
	public Map<String, String> listArchiveLocations() {
		return convert(persistenceManager.findAll());
	}

	@Override
	public String getPath(String name) {
		ProductDataArchiveLocation loc = persistenceManager.findById(name);
		return loc != null ? getAbsolutePath(loc.getPath()) : null;
	}
	
	private Map<String, String> convert(Iterable<ProductDataArchiveLocation> locations){
		Map<String, String> converted = new HashMap<String, String>();
		if(locations != null){
			locations.forEach(l -> converted.put(l.getName(), getAbsolutePath(l.getPath())));
		}
		return converted;
	}
	
	/**
	 * File.getAbsolutePath resolves a relative path against the JVM working directory, so "data/a"
	 * run from /opt/app becomes /opt/app/data/a; a null path stays null.
	 */
	private String getAbsolutePath(String path){
		return path != null ? new File(path).getAbsolutePath() : null;
	}
}
