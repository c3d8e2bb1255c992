/*
 * Hides VMs that back platform service instances from ZQL queries on VM inventories. While the
 * query AST is marshalled, marshalZQLASTTree appends a marker restrict expression with sentinel
 * entity and field names to each VmInstanceInventory query. When restrict expressions are
 * resolved, restrictByExpr recognises that marker and returns a NOT IN clause on the target alias
 * listing the instance VM UUIDs. With nothing to exclude it throws SkipThisRestrictExprException
 * instead of returning a condition.
 */
package org.fenlario.platformservice;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.fenlario.core.db.Q;
import org.fenlario.header.vm.VmInstanceInventory;
import org.fenlario.header.zql.ASTNode;
import org.fenlario.header.zql.MarshalZQLASTTreeExtensionPoint;
import org.fenlario.header.zql.RestrictByExprExtensionPoint;
import org.fenlario.header.zql.ZQLExtensionContext;
import org.fenlario.utils.Utils;
import org.fenlario.utils.logging.CLogger;
import org.fenlario.zql.ZQLContext;
import org.fenlario.zql.ast.ZQLMetadata;

public class PlatformServiceZQLExtension implements MarshalZQLASTTreeExtensionPoint, RestrictByExprExtensionPoint {
    private static final CLogger logger = Utils.getLogger(PlatformServiceZQLExtension.class);

    /**
     * Both methods must use this same pair; a mismatch means the marker is never recognised and no
     * VM is hidden.
     */
    private static final String ENTITY_NAME = "__PLATFORM_SERVICE_VM_FILTER__";
    private static final String ENTITY_FIELD = "__PLATFORM_SERVICE_VM_FILTER_FIELD__";

    @Override
    public void marshalZQLASTTree(ASTNode.Query node) {
        // Only queries whose target inventory class name is VmInstanceInventory get the marker.
        String queryTarget = ZQLContext.getQueryTargetInventoryName();
        if (VmInstanceInventory.class.getName().equals(queryTarget)) {
            ASTNode.RestrictExpr expr = new ASTNode.RestrictExpr();
            expr.setEntity(ENTITY_NAME);
            expr.setField(ENTITY_FIELD);
            node.addRestrictExpr(expr);
        }
    }

    @Override
    public String restrictByExpr(ZQLExtensionContext context, ASTNode.RestrictExpr expr) {
        // Null for any expression that is not the marker, so only the marker is handled here.
        if (!ENTITY_NAME.equals(expr.getEntity()) || !ENTITY_FIELD.equals(expr.getField())) {
            return null;
        }
        return filterPlatformServiceVm(context);
    }

    private String filterPlatformServiceVm(ZQLExtensionContext context) {
        Set<String> vmUuids = collectPlatformServiceVmUuids();
        if (vmUuids.isEmpty()) {
            throw new SkipThisRestrictExprException();
        }

        logger.debug(String.format("filtering %d platform service VMs from ZQL query: %s", vmUuids.size(), vmUuids));

        ZQLMetadata.InventoryMetadata src = ZQLMetadata.getInventoryMetadataByName(context.getQueryTargetInventoryName());
        String alias = src.simpleInventoryName();

        // Only 32-character hex values are kept, since each is placed between quotes in the clause
        // text; a value such as abc or one with a quote is dropped.
        String inList = vmUuids.stream()
                .filter(u -> u.matches("^[0-9a-fA-F]{32}$"))
                .map(u -> "'" + u + "'")
                .collect(Collectors.joining(","));
        // If every UUID was filtered out, the clause would read IN (), so the expression is
        // skipped instead.
        if (inList.isEmpty()) {
            throw new SkipThisRestrictExprException();
        }

        // With alias vm and two matching UUIDs u1 and u2 this yields (vm.uuid NOT IN ('u1','u2')).
        return String.format("(%s.uuid NOT IN (%s))", alias, inList);
    }

    private Set<String> collectPlatformServiceVmUuids() {
        // LinkedHashSet removes duplicates, e.g. two instance rows naming the same VM, and keeps
        // query order for the debug log.
        Set<String> vmUuids = new LinkedHashSet<>();

        // notNull leaves out instances with no VM, so no null reaches the set.
        List<String> instanceVmUuids = Q.New(PlatformServiceInstanceVO.class)
                .notNull(PlatformServiceInstanceVO_.vmInstanceUuid)
                .select(PlatformServiceInstanceVO_.vmInstanceUuid)
                .listValues();
        vmUuids.addAll(instanceVmUuids);

        return vmUuids;
    }
}
