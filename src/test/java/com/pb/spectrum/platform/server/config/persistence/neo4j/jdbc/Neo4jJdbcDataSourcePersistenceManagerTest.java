/*
 * Checks that a JDBC driver is stored, through a driver store sharing the test entity manager,
 * together with its parameters, driver URLs and flags. The test finds the driver by auto-deployed
 * name and by name, then re-persists it under the same id to replace it. It then removes it and
 * checks by Cypher counts that its child nodes went with it.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriver;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriverParameter;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriverURL;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jJdbcDataSourcePersistenceManagerTest extends GraphTestSupport {

    @Test
    void persistsFindsUpdatesAndRemovesDrivers() {
        PersistentDataSourceDriverPersistenceManager persistenceManager = new PersistentDataSourceDriverPersistenceManager();
        persistenceManager.setEntityManager(entityManager);
        persistenceManager.initialize();
        Neo4jJdbcDataSourcePersistenceManager manager = new Neo4jJdbcDataSourcePersistenceManager();
        manager.setPersistenceManager(persistenceManager);

        // A null id marks a new driver; the manager gives it one, which is read back later through
        // found.getId().
        DataSourceDriver driver = new DataSourceDriver(null, "pg", "org.postgresql.Driver", "jdbc:${host}", true,
                List.of(new DataSourceDriverParameter("host", "${host}"), new DataSourceDriverParameter("port", "${port}")));
        driver.setDriverURLs(List.of(new DataSourceDriverURL("file:/lib/pg.jar")));
        driver.setStoredProcedureClassName("sp.Pg");
        driver.setAutoDeployed(true);
        driver.setAutoDeployedName("auto-pg");
        manager.persist(driver);

        DataSourceDriver found = manager.findByAutoDeployedName("auto-pg");
        assertEquals("pg", found.getName());
        assertEquals("org.postgresql.Driver", found.getJdbcDriverClassName());
        assertEquals("jdbc:${host}", found.getConnectionStringTemplate());
        assertTrue(found.isReadOnly() && found.isAutoDeployed());
        assertEquals("sp.Pg", found.getStoredProcedureClassName());
        // The parameters come back in the order they were given: host, then port.
        assertEquals(List.of("host", "port"), found.getParameters().stream().map(DataSourceDriverParameter::getName).toList());
        assertEquals("${port}", found.getParameters().get(1).getToken());
        assertEquals("file:/lib/pg.jar", found.getDriverURLs().get(0).getURL());

        manager.persist(new DataSourceDriver(found.getId(), "pg", "org.postgresql.Driver", "jdbc:${db}", false,
                List.of(new DataSourceDriverParameter("db", "${db}"))));
        assertEquals(1, manager.listDrivers().size());
        assertEquals("db", manager.findByName("pg").getParameters().get(0).getName());
        assertEquals(1, count("MATCH (n:platform_DataSourceDriverParameter) RETURN count(n)", Map.of()));
        assertEquals(0, count("MATCH (n:platform_DataSourceDriverURL) RETURN count(n)", Map.of()));

        manager.remove(found.getId());
        assertNull(manager.findByName("pg"));
        assertEquals(0, manager.listDrivers().size());
        // Removing the driver also deletes its remaining parameter node.
        assertEquals(0, count("MATCH (n:platform_DataSourceDriverParameter) RETURN count(n)", Map.of()));
    }
}
