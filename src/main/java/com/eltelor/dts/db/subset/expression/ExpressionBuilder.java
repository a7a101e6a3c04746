package com.eltelor.dts.db.subset.expression;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.common.TreeDagTranslator;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.expression.AssociationFilter;
import com.eltelor.dts.common.subset.expression.ConceptNameFilter;
import com.eltelor.dts.common.subset.expression.NamespaceFilter;
import com.eltelor.dts.common.subset.expression.OntylogConceptFilter;
import com.eltelor.dts.common.subset.expression.PropertyFilter;
import com.eltelor.dts.common.subset.expression.SynonymFilter;
import com.eltelor.graph.dag.Dag;
import com.eltelor.graph.dag.Node;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.jdbc.OraclePreparedStatement;

/**
 * Evaluates an expression
 */
public class ExpressionBuilder {
	static int filterId = 1;
	private String TABLE_KEY = "SUBSET_DB";
	private String ADD_SUBSET_CONCEPT = "ADD_SUBSET_CONCEPT";
	private String DELETE_SUBSET_CONCEPTS = "DELETE_SUBSET_CONCEPTS";
	private Connection conn = null;
	private GeneralDAO dao = null;
	private ArrayList namespaces = new ArrayList();

	public ExpressionBuilder(Connection connection, GeneralDAO dao) {
		this.conn = connection;
		this.dao = dao;
	}

	/**
	 * Computes and persists the expression tree represented by a particular
	 * subset.
	 * @param subset the subset.
	 * @param exprTree expression tree root to compute (and persist).
	 * @param persist flag to indicate whether the results should be persisted.
	 * @throws SQLException if an error occurs while accessing the database.
	 * @throws DTSValidationException if an error occurs while attempting to construct
	 * kinds of expressions.
	 * @see DefaultMutableTreeNode
	 * @see TreeDagTranslator
	 */
	public ArrayList buildExpression(Subset subset, DefaultMutableTreeNode exprTree, boolean persist)
		throws SQLException, DTSValidationException {
		return buildExpression(subset, TreeDagTranslator.translateTreeToDag(exprTree), persist);
	}

	/**
	 * Computes and persists the expression dag represented by a particular
	 * subset.
	 * @param subset the subset.
	 * @param exprDag expression dag to compute and persist.
	 * @param persist flag to indicate whether the results should be persisted.
	 * @throws SQLException if an error occurs while accessing the database.
	 * @throws DTSValidationException if an error occurs while attempting to construct
	 * kinds of expressions.
	 * @see DefaultMutableTreeNode
	 * @see TreeDagTranslator
	 */
	public ArrayList buildExpression(Subset subset, Dag exprDag, boolean persist)
		throws SQLException, DTSValidationException {
		int subsetId = subset.getId();

		// Walk the dag
		ArrayList walkers = parseExpression(exprDag);

		// Validate the walkers against the data
		validateData(walkers);

		// Compute the results.
		ArrayList results = computeExpression(walkers, subsetId);

		// Persist if specified.
		if (persist) {
			persistExpression(subsetId, results);
		}
		return results;
	}

	/**
	 * Validates an expression dag against the data.
	 */
	public void validateExpression(Dag dag)
		throws SQLException, DTSValidationException {
		validateData(parseExpression(dag));
	}

	public ArrayList getNamespaces() {
		return namespaces;
	}

	/**
	 * Walks the expression DAG and converts into meaningful or "parsed" result.
	 * Also, computes the distinct namespaces involved in the original
	 * expression tree represented by the DAG.
	 * @param dag the original expression tree dag.
	 * @return a list of walkers, one for each child node of a namespace.
	 * @throws SQLException if an error occurs while accessing the database.
	 * @throws DTSValidationException if validation fails.
	 */
	public ArrayList parseExpression(Dag dag) throws SQLException, DTSValidationException {

		Node root = dag.root();
		Categories.dataDb().debug("Root node = " + root.metaData().getMetaObject());
		// Namespaces are attached to top-level nodes only
		ArrayList topLevelNodes = root.children();

		/* walkers = the array to collect results of walking an expression tree one levels
		   under a namespace */
		ArrayList walkers = new ArrayList(topLevelNodes.size());
		for (int i = 0; i < topLevelNodes.size(); i++) {
			Node node = (Node) topLevelNodes.get(i);
			Object subsetFilter = node.metaData().getMetaObject();
			Categories.dataDb().debug("Node = " + Utilities.getText(subsetFilter));
			if (subsetFilter instanceof NamespaceFilter) {
				NamespaceFilter namespaceFilter = (NamespaceFilter) subsetFilter;

				// Get the namespaces
				String namespaceName = namespaceFilter.getName();
				Categories.dataDb().debug("Namespace Name = " + namespaceName);
				Categories.dataDb().debug("Namespace Type = " + namespaceFilter.getType());
				// Get the namespaces -- and get it's linked namespace as well.
				int namespaceId = namespaceFilter.getId();
				int linkedNamespaceId = namespaceFilter.getLinkedNamespaceId();
				namespaces.add(new Integer(namespaceId));
				if (linkedNamespaceId > 0) {
					namespaces.add(new Integer(linkedNamespaceId));
				}

				ArrayList nsChildren = node.children(); // Concepts
				for (int j = 0; j < nsChildren.size(); j++) {
					Node conceptNode = (Node) nsChildren.get(j);
					Object userObject = conceptNode.metaData().getMetaObject();
					Categories.dataDb().debug("Node = " + Utilities.getText(userObject));
					int branchType = 0; // 0 means neither include nor exclude
					if (userObject instanceof OntylogConceptFilter
						|| userObject instanceof ConceptNameFilter
						|| userObject instanceof PropertyFilter
						|| userObject instanceof AssociationFilter
						|| userObject instanceof SynonymFilter)
						branchType = TreePathWalker.INCLUDE_BRANCH_TYPE;
					else if (userObject instanceof String)
						branchType = TreePathWalker.EXCLUDE_BRANCH_TYPE;
					TreePathWalker walker =
						new TreePathWalker(conceptNode.metaData().name(), conceptNode, branchType);
					walker.walk();
					walkers.add(walker);
				}
			}
		}
		return walkers;
	}

	/**
	 * Validate the nodes stored in the walkers against data, if required.
	 */
	private void validateData(ArrayList walkers) throws SQLException, DTSValidationException {
		Categories.dataDb().debug("Validating expression data... ");
		for (int i = 0; i < walkers.size(); i++) {
			new TreeDataValidator((TreePathWalker) walkers.get(i), dao, conn).validate();
		}
		Categories.dataDb().debug("Successfully validated expression data. ");
	}

	/**
	 * Evaluates the expression represented by each walker and returns the 
	 * results. Any namespaces encountered while traversing the walkers are
	 * also added to the ResultsAccumulator object.
	 * @param walkers array used to hold results of walking expression tree one level.
	 * @param subsetId the subset id.
	 * @return an ArrayList of Long objects containing gid values that are evaluated
	 * to be true for the given expression.
	 * @throws SQLException if an error occurs while accessing or querying the database.
	 */
	private ArrayList computeExpression(ArrayList walkers, int subsetId)
		throws SQLException, DTSValidationException {
		ResultsAccumulator rh = null;
		try {
			rh = new ResultsAccumulator(dao, conn, subsetId);
			ArrayList results = rh.getExpressionResults(walkers);
			if (namespaces.size() == 1)
				results = filterNonNamespaceConcepts(results, namespaces);
			return results;
		} finally {
			if (rh != null) {
				rh.cleanup();
			}
		}
	}

	/**
	 * Filters "non-namespace" concepts.
	 * @param concepts
	 * @param namespaces
	 * @return an ArrayList of filtered concepts that belong to the namespaces.
	 */
	private ArrayList filterNonNamespaceConcepts(ArrayList concepts, ArrayList namespaces) {
		// Crude filtering mechanics.
		ArrayList filteredList = new ArrayList(concepts.size());
		long gids[] = GidGenerator.getNamespaceMaxAndMinGID((Integer) namespaces.get(0), false);
		for (int i = 0; i < concepts.size(); i++) {
			long gid = ((Long) concepts.get(i)).longValue();
			if (gid >= gids[0] && gid <= gids[1])
				filteredList.add(new Long(gid));
		}
		return filteredList;
	}

	/**
	 * Persist the results of the expression
	 */
	private void persistExpression(int subsetId, ArrayList results) throws SQLException, DTSValidationException {
		boolean previousAutoCommitState = conn.getAutoCommit();
		boolean saved = false;
		try {
			conn.setAutoCommit(false);
			deleteExpressionResult(subsetId);
			saveExpressionResult(subsetId, results);
			saved = true;
		} finally {
			if (!saved && previousAutoCommitState) {
				conn.rollback();
			}
			conn.setAutoCommit(previousAutoCommitState);
		}
	}

	/**
	 * Saved results to the dts_subset_concept table in the database.
	 * @param subsetId subset_id, used to identify a particular expression.
	 * @param matches concept GID array or list.
	 */
	private void saveExpressionResult(int subsetId, ArrayList matches) throws SQLException {
		PreparedStatement pstat = null;
		boolean previousAutoCommitState = conn.getAutoCommit();
		long start = System.currentTimeMillis();
		try {
			conn.setAutoCommit(false);
			String addSubsetConcepSqlt = dao.getStatement(TABLE_KEY, ADD_SUBSET_CONCEPT);
			pstat = conn.prepareStatement(addSubsetConcepSqlt);
			int batchSize = 1000;
			if (pstat instanceof OraclePreparedStatement)
				((OraclePreparedStatement) pstat).setExecuteBatch(batchSize);
			int addedCount = 0;
			for (int i = 0; i < matches.size(); i++) {
				pstat.setInt(1, subsetId);
				pstat.setLong(2, ((Long) matches.get(i)).longValue());
				pstat.executeUpdate();
				// Verbose
				addedCount++;
				if ((addedCount % 3000) == 0) {
					Categories.dataDb().debug("# of rows saved for subset_id [" + subsetId + "] = " + addedCount);
				}
			}
			// Verbose
			Categories.dataDb().debug("# of rows saved for subset_id [" + subsetId + "] = " + addedCount);
			conn.commit();
		} finally {
			if (pstat != null) {
				pstat.close();
			}
			conn.setAutoCommit(previousAutoCommitState);
			long end = System.currentTimeMillis();
			Categories.dataDb().debug("Total time taken = " + (end - start)/1000 + " secs");
		}
	}

	/**
	 * Deletes saved/persisted expression results for the given subset_id.
	 * @param subsetId subset_id, used to identify a particular expression.
	 */
	private void deleteExpressionResult(int subsetId) throws SQLException {
		PreparedStatement pstat = null;
		try {
			String deleteSubsetConcepts = dao.getStatement(TABLE_KEY, DELETE_SUBSET_CONCEPTS);
			pstat = conn.prepareStatement(deleteSubsetConcepts);
			pstat.setInt(1, subsetId);
			int deleted = pstat.executeUpdate();
			// Verbose
			Categories.dataDb().debug("# of subset_id ["
				+ subsetId
				+ "] rows deleted from dts_subset_concept = "
				+ deleted);
		} finally {
			if (pstat != null) {
				pstat.close();
			}
		}
	}
}
